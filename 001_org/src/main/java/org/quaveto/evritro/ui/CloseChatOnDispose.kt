/*
 * Dispose hook for the chat screen that hides the keyboard first, then closes the chat in
 * AppState.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.DisposableEffectResult
import org.quaveto.evritro.vm.AppState

private class CloseChatOnDispose(
    private val dismissKeyboard: () -> Unit,
    private val state: AppState,
) : DisposableEffectResult {
    override fun dispose() {
        dismissKeyboard()
        state.closeChat()
    }
}
