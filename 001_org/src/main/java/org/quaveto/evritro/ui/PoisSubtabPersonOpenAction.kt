package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.Announce

/** Klik na POI: když jsou lidé viditelní, vybere toto POI do [atPoiIdState], jinak otevře [onOpen] s jeho nodeId. */
internal class PoisSubtabPersonOpenAction(
    private val canSeePeople: Boolean,
    private val announce: Announce,
    private val onOpen: (String) -> Unit,
    private val atPoiIdState: MutableState<String>,
) : () -> Unit {
    /**
     * When people are visible, this only stores the POI id in state and calls nothing.
     */
    override fun invoke() {
        if (canSeePeople) {
            atPoiIdState.value = announce.nodeId
        } else {
            onOpen(announce.nodeId)
        }
    }
}
