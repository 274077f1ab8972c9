/*
 * Click handler that calls state.toggleLike for its post each time it is invoked.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

class ToggleLikeAction(
    private val state: AppState,
    private val post: ChatMsg,
) : () -> Unit {

    override fun invoke() {
        state.toggleLike(post)
    }
}
