package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.quaveto.evritro.core.TaxiHistoryEntry

/** True while at least one taxi call is boarded but not yet finished or cancelled. */
class BoardedTaxiFlow(
    private val source: Flow<List<TaxiHistoryEntry>>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits on every source list, even when the value is unchanged. An empty list gives false.
        source.collect { entries ->
            collector.emit(entries.any { it.boarded && !it.finished && !it.cancelled })
        }
    }
}
