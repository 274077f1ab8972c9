/*
 * Each invocation writes the preview's peer into menuPeer, so Compose readers of that state
 * recompose.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.vm.ConvoPreview

class MenuPeerSetterAlt(
    private val c: ConvoPreview,
    private val menuPeer: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        menuPeer.value = c.peer
    }
}
