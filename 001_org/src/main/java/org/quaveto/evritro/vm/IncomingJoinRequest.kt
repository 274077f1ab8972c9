package org.quaveto.evritro.vm

import org.quaveto.evritro.core.CallOffer

/** A "request to join" from [from], carrying their CallOffer to approve. */
data class IncomingJoinRequest(
    val from: String,
    val offer: CallOffer,
)
