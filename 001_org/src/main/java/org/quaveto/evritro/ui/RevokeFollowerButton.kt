/*
 * Shows one text button that revokes the established follower node through state.
 */
package org.quaveto.evritro.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import org.quaveto.evritro.vm.AppState

/**
 * Revoke action for an established follower.
 */
@Composable
fun RevokeFollowerButton(state: AppState, node: String) {
    // Runs on each click, not during composition.
    TextButton({ state.revokeFollower(node) }) {
        Text(S.followerRevoke)
    }
}
