/*
 * Declines the entry's job booking through answerJobBooking with false and meetingNoText text, the
 * same call DeclineBookingAction makes.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.vm.AppState

private class DeclineBookingOnceAction(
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
