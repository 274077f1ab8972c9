/*
 * Invoking it stores the preview's peer in menuPeer, overwriting any earlier value or null.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.vm.ConvoPreview

class MenuPeerSetter(
    private val c: ConvoPreview,
    private val menuPeer: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        menuPeer.value = c.peer
    }
}
