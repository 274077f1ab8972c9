package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

/** Oldest-first order of unread messages by timestamp. */
class UnreadMessagesComparator : Comparator<ChatMsg> {
    /**
     * Equal timestamps compare as 0, so the sort decides their order.
     */
    override fun compare(a: ChatMsg, b: ChatMsg) = a.ts.compareTo(b.ts)
}
