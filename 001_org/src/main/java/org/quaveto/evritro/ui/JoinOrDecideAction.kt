/*
 * A click action that starts a call with the entry's peer when joinable, passing true and the job
 * title. Otherwise, if decide is set, it accepts the job booking with meetingOkText text. With
 * neither flag it does nothing.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.vm.AppState

private class JoinOrDecideAction(
    private val joinable: Boolean,
    private val state: AppState,
    private val m: MeetingEntry,
    private val decide: Boolean
) : () -> Unit {

    override fun invoke() {
        if (joinable) {
            state.startCall(
                m.peer,
                true,
                m.job.title
            )
        } else if (decide) {
            state.answerJobBooking(
                m.peer,
                m.job,
                true,
                meetingOkText(m)
            )
        }
    }
}
