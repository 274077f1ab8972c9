/*
 * Wraps a ChatMsg as a serializable Envelope variant with a fixed serial name.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.Chat")
data class Chat(val msg: ChatMsg) : Envelope
