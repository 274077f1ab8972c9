/*
 * Compares chat messages by ts in reverse, so a larger ts sorts earlier.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

private class ChatMsgTsComparator : Comparator<ChatMsg> {

    // Newest first.
    override fun compare(
        a: ChatMsg,
        b: ChatMsg
    ): Int = compareValues(b.ts, a.ts)
}
