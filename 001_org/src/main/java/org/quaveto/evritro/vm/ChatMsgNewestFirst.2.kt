/*
 * Sorts chat messages by descending ts; equal timestamps compare as equal.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

class ChatMsgNewestFirst : java.util.Comparator<ChatMsg> {
    override fun compare(aMsg: ChatMsg, bMsg: ChatMsg): Int =
        compareValues(bMsg.ts, aMsg.ts)
}
