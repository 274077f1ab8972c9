/*
 * Action that calls onOpen with the captured announce's nodeId, read each time it runs.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Announce

internal class PoiPeopleOpenAnnounceAction(
    private val onOpen: (String) -> Unit,
    private val announce: Announce,
) : () -> Unit {
    override fun invoke() { onOpen(announce.nodeId) }
}
