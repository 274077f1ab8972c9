/*
 * Callback that stores the captured history entry in the shared mutable state, so Compose readers
 * of that state recompose.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.TaxiHistoryEntry

internal class SetHistoryEntry(
    val historyEntry: MutableState<TaxiHistoryEntry?>,
    val h: TaxiHistoryEntry,
) : () -> Unit {
    override fun invoke() {
        historyEntry.value = h
    }
}
