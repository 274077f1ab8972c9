package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A node introducing itself with its own [Announce]; the receiver accepts it only when [me]
 * carries the same node id as the connection it came on.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.Hello")
data class Hello(val me: Announce) : Envelope
