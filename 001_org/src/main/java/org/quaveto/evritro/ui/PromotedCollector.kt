package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.PaymentReturn
import org.quaveto.evritro.vm.AppState

/** Promotion came back from payment → clear the flag and mark it promoted locally. */
internal class PromotedCollector(
    private val state: AppState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            PaymentReturn.promoted.value = false
            state.markPromoted()
        }
    }
}
