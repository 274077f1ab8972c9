/*
 * Remembers a handler that asks state to withdraw the public post with post.publicUuid, rebuilt
 * when state or post changes.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

@Composable
private fun WithdrawPublicPostAction(
    state: AppState,
    post: ChatMsg,
) = remember(state, post) {
    { state.withdrawPublicPost(post.publicUuid) }
}
