/*
 * Shows one text button that cancels the outgoing follow-invite for node through state.
 */
package org.quaveto.evritro.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import org.quaveto.evritro.vm.AppState

/**
 * Cancel action for an outgoing follow-invite.
 */
@Composable
fun CancelFollowInviteButton(state: AppState, node: String) {
    // Runs on each click, not during composition.
    TextButton({ state.cancelFollowInvite(node) }) {
        Text(S.followerCancelInvite)
    }
}
