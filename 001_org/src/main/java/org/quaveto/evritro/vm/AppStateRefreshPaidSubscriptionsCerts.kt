package org.quaveto.evritro.vm

import kotlinx.coroutines.withTimeoutOrNull

import org.quaveto.evritro.core.PaidCert

/**
 * Looks up the paid certificates for a key, giving up after ten seconds.
 *
 * @param key key to look up
 * @return the certificates, or null when the lookup timed out
 */
suspend fun AppState.refreshPaidSubscriptionsCerts(key: String): List<PaidCert>? = withTimeoutOrNull(
    10_000
) {
    // After 10 000 ms the lookup is cancelled, and a timeout reaches callers as null, not an
    // exception.
    refreshPaidSubscriptionsCertsLookup(key)
}
