/*
 * Sorts chat messages newest first by comparing b's timestamp against a's.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

private class ChatMsgNewestFirst : Comparator<ChatMsg> {
    override fun compare(a: ChatMsg, b: ChatMsg) = compareValues(b.ts, a.ts)
}
