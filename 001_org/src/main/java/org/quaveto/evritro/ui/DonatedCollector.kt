package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.FlowCollector
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.PaymentReturn
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.donate_thanks_post

/**
 * Donation came back from payment → clear the pending values and post a "thanks"
 * message to public chat.
 */
internal class DonatedCollector(
    private val state: AppState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            PaymentReturn.donated.value = false
            val name = PaymentReturn.donatedAmount.value?.trim()
            PaymentReturn.donatedAmount.value = null
            // Always post a thanks, with the donated amount appended when one was given.
            val base = getString(Res.string.donate_thanks_post)
            state.sendPublic(if (name.isNullOrBlank()) base else "$base ($name)")
        }
    }
}
