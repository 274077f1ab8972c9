/*
 * Passes each non-null referral code to state.setReferredBy, then clears DeepLinks.referralCode so
 * the code is applied once.
 */
package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.vm.AppState

internal class PSiprApp26Collector(
    private val state: AppState,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            state.setReferredBy(it)
            DeepLinks.referralCode.value = null
        }
    }
}
