/*
 * Holds a node id with an optional relay and a list of addresses, serialized as one kind of
 * Envelope.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the type tag used for polymorphic Envelope encoding; absent relay and addrs
 * decode as null and empty.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.AddrResponse")
data class AddrResponse(
    val nodeId: String,
    val relay: String? = null,
    val addrs: List<String> = emptyList(),
) : Envelope
