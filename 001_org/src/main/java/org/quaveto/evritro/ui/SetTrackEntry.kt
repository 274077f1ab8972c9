/*
 * Callback that writes the captured history entry into the track-entry state, replacing any
 * earlier value.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.TaxiHistoryEntry

internal class SetTrackEntry(
    val trackEntry: MutableState<TaxiHistoryEntry?>,
    val h: TaxiHistoryEntry,
) : () -> Unit {
    override fun invoke() {
        trackEntry.value = h
    }
}
