package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Přidání další strany ke stávajícímu hovoru. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CallAddPeer")
data class CallAddPeer(val peer: String) : Envelope
