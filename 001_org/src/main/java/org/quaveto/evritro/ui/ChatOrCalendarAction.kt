/*
 * A click action that opens the calendar at slot when the booking is waiting confirmation or was
 * rejected, and otherwise opens the chat with the entry's peer.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.core.openCalendarAt

private class ChatOrCalendarAction(
    private val waitingConfirmed: Boolean,
    private val rejected: Boolean,
    private val slot: Long,
    private val onChat: (String) -> Unit,
    private val m: MeetingEntry
) : () -> Unit {

    override fun invoke() {
        if (waitingConfirmed || rejected) {
            openCalendarAt(slot)
        } else {
            onChat(m.peer)
        }
    }
}
