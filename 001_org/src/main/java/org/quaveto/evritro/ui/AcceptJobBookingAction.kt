/*
 * Holds a peer, job post and slot text so that a later call answers that job booking with
 * acceptance (true).
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.vm.AppState

internal class AcceptJobBookingAction(
    private val state: AppState,
    private val peer: String,
    private val job: JobPost,
    private val slotText: String,
) : () -> Unit {

    override fun invoke() {
        state.answerJobBooking(peer, job, true, slotText)
    }
}
