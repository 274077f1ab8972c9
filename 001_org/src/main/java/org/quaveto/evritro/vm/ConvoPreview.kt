/*
 * One conversation-list row, built per stored conversation and sorted by recency.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

data class ConvoPreview(
    val peer: String,
    val name: String,
    val thumb: ByteArray?,
    val last: ChatMsg?,
    val unread: Int,
)
