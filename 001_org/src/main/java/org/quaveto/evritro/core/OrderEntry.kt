package org.quaveto.evritro.core

/** An order exchanged with a peer, with its current status. */
data class OrderEntry(
    val peer: String,
    val msg: ChatMsg,
    val order: OrderPayload,
    val mine: Boolean,
    val status: OrderStatus,
    val cancelled: Boolean = false,
)
