package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Found → Takeover: "accept the new client" is the held yes — the import happens only after.
 * Answer to [TakeoverAsk].
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TakeoverAck")
data class TakeoverAck(val ok: Boolean) : Envelope
