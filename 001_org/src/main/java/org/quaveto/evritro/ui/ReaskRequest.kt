/*
 * Callback that, when invoked, asks the app state to re-ask the taxi request carried by the
 * captured chat post.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.reaskTaxiRequest

internal class ReaskRequest(
    val state: AppState,
    val post: ChatMsg,
) : () -> Unit {
    override fun invoke() {
        state.reaskTaxiRequest(post)
    }
}
