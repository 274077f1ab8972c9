package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * Root of every message that travels between nodes on a stream. [FrameCodec] encodes it
 * polymorphically; each subtype's fixed serial name ("org.quaveto.evritro.core.Envelope.<X>") is
 * its type tag on the wire.
 */
@Serializable
sealed interface Envelope
