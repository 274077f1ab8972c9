package org.quaveto.evritro.core

/** Handling state of an order. */
enum class OrderStatus { New, Done, Cancelled, Claimed }
