/*
 * Orders chat messages by ascending ts, oldest first; equal ts compare as equal.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

class ConversationHistoryComparator : Comparator<ChatMsg> {
    override fun compare(a: ChatMsg, b: ChatMsg): Int = a.ts.compareTo(b.ts)
}
