/*
 * Fetches a role certificate line for key and code, returning null if ten seconds pass.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.withTimeoutOrNull

private const val ROLE_CERT_FETCH_TIMEOUT_MS = 10_000L

internal suspend fun AppState.ensureRoleCertLine(
    key: String,
    code: String
): String? =
    withTimeoutOrNull(ROLE_CERT_FETCH_TIMEOUT_MS) {
        ensureRoleCertLineFetch(key, code)
    }
