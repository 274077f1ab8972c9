/*
 * Calls the refresh once per emitted tick; the Unit value carries no data.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector

class AppStateSuperPromoCollector(
    private val state: AppState
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        state.refreshSuperPromo()

    }
}
