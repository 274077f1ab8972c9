package org.quaveto.evritro.vm

// Delivery state of our own outbound messages.
enum class MsgStatus { SENDING, SENT, RECEIVED, READ, FAILED }
