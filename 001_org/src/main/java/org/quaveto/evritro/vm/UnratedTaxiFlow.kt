package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.quaveto.evritro.core.TaxiHistoryEntry

/**
 * First finished, not yet rated taxi call that was offered to a node other than this one.
 */
class UnratedTaxiFlow(
    private val source: Flow<List<TaxiHistoryEntry>>,
    private val state: AppState,
) : Flow<TaxiHistoryEntry?> {
    override suspend fun collect(collector: FlowCollector<TaxiHistoryEntry?>) {
        // Emits once per source list, null when nothing matches. myNodeId is read again each time,
        // and calls offered to no node are skipped.
        source.collect { entries ->
            collector.emit(entries.firstOrNull { entry ->
                entry.finished && !entry.rated && entry.offeredTo != null &&
                    entry.offeredTo != state.myNodeId
            })
        }
    }
}
