package org.quaveto.evritro.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import org.quaveto.evritro.vm.AppState

/**
 * Approve / Deny buttons for an incoming follow-request, delivered through
 * [AppState.approveFollower] / [AppState.denyFollower].
 */
@Composable
fun FollowerRequestActions(state: AppState, node: String) {
    // Approve and deny both receive only node, so it alone decides which pending request is
    // handled.
    TextButton({ state.approveFollower(node) }) {
        Text(S.followerRequestApprove)
    }
    TextButton({ state.denyFollower(node) }) {
        Text("Deny")
    }
}
