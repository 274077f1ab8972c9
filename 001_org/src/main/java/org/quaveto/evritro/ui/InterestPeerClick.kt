/*
 * Click handler that writes the item's peer into menuPeerDelegate, so Compose readers of that
 * state recompose.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.vm.InterestItem

internal class InterestPeerClick (
    val item: InterestItem,
    val menuPeerDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        menuPeerDelegate.value = item.peer
    }
}
