/*
 * Emits accept and decline text buttons for the follow-invite from node, each calling its own
 * AppState method.
 */
package org.quaveto.evritro.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import org.quaveto.evritro.vm.AppState

/**
 * Accept / Decline buttons for a follow-invite, delivered through
 * [AppState.acceptFollowInvite] / [AppState.declineFollowInvite].
 */
@Composable
fun FollowInviteActions(state: AppState, node: String) {
    // There is no wrapping layout here, so the enclosing composable arranges both buttons.
    TextButton({ state.acceptFollowInvite(node) }) {
        // Shares its label with the follower-request approve button.
        Text(S.followerRequestApprove)
    }
    TextButton({ state.declineFollowInvite(node) }) {
        Text("Decline")
    }
}
