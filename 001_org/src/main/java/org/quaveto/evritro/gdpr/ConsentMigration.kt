/*
 * Turns an already enabled nearby-people feature into a recorded consent, once. run first checks
 * and sets a done flag in LocalStore. Then, only if the feature is on and the ledger still shows
 * Pending for NEARBY_PEOPLE, it appends a GRANTED record tagged as migrated.
 */
package org.quaveto.evritro.gdpr

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.LocalStore

@StabilityInferred(parameters = 1)
class ConsentMigration(
    private val store: LocalStore,
    private val ledger: ConsentStore
) {
    // One-time migration: an already enabled nearby feature with no recorded consent
    // is recorded as a granted consent from an existing setup.
    suspend fun run(nearbyEnabled: Boolean): Unit = withContext(Dispatchers.Default) {
        if (store.getValue(DONE_KEY) == "1") return@withContext
        // The flag is set before the checks, so a run with the feature off still counts as done.
        store.putValue(DONE_KEY, "1")
        if (!nearbyEnabled) return@withContext
        // Any existing grant, withdrawal or expiry is kept.
        if (ledger.stateOf(ConsentPurpose.NEARBY_PEOPLE) !is ConsentState.Pending) return@withContext
        ledger.append(ConsentRecord(
            purpose = ConsentPurpose.NEARBY_PEOPLE,
            event = ConsentEvent.GRANTED,
            at = nowMillis(),
            templateVersion = "2026.08.08",
            templateHash = ConsentTemplate.hash,
            locale = "",
            appVersion = "1.0.248",
            source = ConsentSource.MIGRATED_EXISTING,
            retentionDays = ConsentPurpose.NEARBY_PEOPLE.retentionDays
        ))
    }

    companion object {
        const val DONE_KEY = "gdpr_consent_migrated"
    }
}
