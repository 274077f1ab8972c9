/*
 * Asks the backend to settle a taxi payment using a signed query, then records on the history
 * entry whether the action is still pending.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.httpGetBytes
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.taxiAuthQuery

internal suspend fun AppState.settleTaxiPayment(entry: TaxiHistoryEntry, action: String) {
    // Returns silently if there is no payment intent, profile key or signature.
    val pi = entry.paymentIntent ?: return
    val payer = myProfile().pubKey ?: return
    val extra = "pi=$pi&payer=$payer"
    val auth = taxiAuthQuery(
        action = "taxi-$action",
        key = payer,
        signer = SignAsProfileFunction(eventManager),
        nowMs = nowMillis(),
        extra = extra,
    ) ?: return
    val body = httpGetBytes(
        "https://app-backend.example/taxi/$action?$extra$auth",
        maxBytes = 64 * 1024,
    )?.decodeToString()
    println("taxi: $action ${pi.take(8)}… → ${body?.length ?: 0} B")
    // Success means the response, with spaces removed, contains "ok":true; a null body counts as
    // failure.
    val ok = body?.replace(" ", "")?.contains("\"ok\":true") == true
    updateTaxiEntries(
        { it.id == entry.id && it.settlePending != (if (ok) null else action) },
        { it.copy(settlePending = if (ok) null else action) },
    )
}
