package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.PaymentReturn
import org.quaveto.evritro.vm.AppState

/** A paid feature came back from payment → mark it paid locally and clear the pending value. */
internal class PaidFeatureCollector(
    private val state: AppState,
) : FlowCollector<PaidFeature?> {
    override suspend fun emit(value: PaidFeature?) {
        if (value != null) {
            state.markPaid(value)
            PaymentReturn.paid.value = null
        }
    }
}
