/*
 * Sends the user's worker card to a node, labelled by the card's position or, when that is blank,
 * by the full name.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.State

import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.vm.AppState

internal class SendWorkerCardAction(
    private val state: AppState,
    private val node: String,
    private val myCardDelegate: State<WorkerCard>,
) : () -> Unit {

    override fun invoke() {
        // The card is read from state at call time, so the current card is sent and not the one
        // present at construction.
        val role = getMyCard(myCardDelegate).position
        state.sendWorkerCard(
            node,
            role.ifBlank { getMyCard(myCardDelegate).fullName() },
            true
        )
    }
}

/** The own worker card as it stands now. */
private fun getMyCard(myCard: State<WorkerCard>): WorkerCard = myCard.value
