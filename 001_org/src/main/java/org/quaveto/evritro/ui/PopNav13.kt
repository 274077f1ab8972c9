/*
 * Holds the navigation stack, the app state and four grow states, so that pop can run later
 * through a plain () -> Unit callback.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import org.quaveto.evritro.vm.AppState

private class PopNav13(
    private val stack: MutableState<List<Nav>>,
    private val state: AppState,
    private val growBack: MutableState<Boolean>,
    private val growTile: MutableState<Rect?>,
    private val growBlur: MutableState<Boolean>,
    private val growPhoto: MutableState<ByteArray?>,
) : () -> Unit {
    /**
     * Every call hands pop the same six state objects that were stored at construction.
     */
    override fun invoke() =
        pop(stack, state, growBack, growTile, growBlur, growPhoto)
}
