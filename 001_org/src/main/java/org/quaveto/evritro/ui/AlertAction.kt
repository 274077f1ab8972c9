/*
 * Invokable that asks AppState to set a post's alert flag to the opposite of its current value.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

// extracted lambda of PublicFeed
internal class AlertAction(
    private val state: AppState,
    private val post: ChatMsg,
) : () -> Unit {
    override fun invoke() = run { state.setPostAlert(post, !post.alert) }

}
