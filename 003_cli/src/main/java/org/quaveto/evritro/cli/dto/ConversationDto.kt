/*
 * Kotlinx-serializable conversation record with peer, name, unread count, nullable last timestamp
 * and text, and nested messages.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationDto(
    val peer: String,
    val name: String,
    val unread: Int,
    val lastTs: Long?,
    val lastText: String?,
    val messages: List<MessageDto>,
)
