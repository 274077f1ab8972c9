/*
 * A click action that declines the entry's job booking with its peer, passing false and the text
 * from meetingNoText.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.vm.AppState

private class DeclineBookingAction(
    private val state: AppState,
    private val m: MeetingEntry
) : () -> Unit {

    override fun invoke() {
        state.answerJobBooking(
            m.peer,
            m.job,
            false,
            meetingNoText(m)
        )
    }
}
