/*
 * Callback that asks the app state to withdraw the post identified by its public UUID.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class WithdrawPost(
    val state: AppState,
    val post: ChatMsg,
) : () -> Unit {
    override fun invoke() {
        state.withdrawPublicPost(post.publicUuid)
    }
}
