/*
 * Builds a no-argument callback that stores id in menuPeer when invoked, so whoever reads menuPeer
 * sees it.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

class SpamListMenuAction(
    private val id: String,
    private val menuPeer: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        menuPeer.value = id
    }
}
