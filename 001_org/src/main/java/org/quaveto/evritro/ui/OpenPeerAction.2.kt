/*
 * Click handler that casts entry to Announce and passes its nodeId to onOpen.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Announce

class OpenPeerAction(
    private val onOpen: (String) -> Unit,
    private val entry: Any,
) : () -> Unit {

    override fun invoke() {
        onOpen((entry as Announce).nodeId)
    }
}
