/*
 * When invoked, passes the entry's peer id to `onOpen`.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.OrderEntry

internal class OpenPeerAction(
    private val onOpen: (String) -> Unit,
    private val e: OrderEntry,
) : () -> Unit {
    override fun invoke() = onOpen(e.peer)
}
