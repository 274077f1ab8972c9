package org.quaveto.evritro.vm

import org.quaveto.evritro.core.CallOffer
import org.quaveto.evritro.core.nowMillis

/**
 * A call in flight with [peer]. [initialOffer] carries the offer received
 * for this call, if any.
 *
 * [sessionKey] defaults to the current time plus the first characters of
 * [peer], so a re-dial of the same [peer] gets a fresh key.
 */
data class ActiveCall(
    val peer: String,
    val isCaller: Boolean,
    val initialOffer: CallOffer? = null,
    val joined: List<String> = emptyList(),
    val sessionKey: String = "${nowMillis()}-${peer.take(8)}",
    val multichat: Boolean = false,
    val answeredAt: Long? = null,
    val title: String? = null,
)
