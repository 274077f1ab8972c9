/*
 * Invokable that passes its captured post to AppState.toggleLike each time it is called.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

// extracted lambda of PublicFeed
internal class LikeAction(
    private val state: AppState,
    private val post: ChatMsg,
) : () -> Unit {
    override fun invoke() = run { state.toggleLike(post) }

}
