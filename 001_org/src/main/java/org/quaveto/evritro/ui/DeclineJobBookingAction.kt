/*
 * Holds a peer, job post and slot text so that a later call answers that job booking with refusal
 * (false).
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.vm.AppState

internal class DeclineJobBookingAction(
    private val state: AppState,
    private val peer: String,
    private val job: JobPost,
    private val slotText: String,
) : () -> Unit {

    override fun invoke() {
        state.answerJobBooking(peer, job, false, slotText)
    }
}
