/*
 * Forwards key and code to fetchRoleCert, with no timeout here.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.fetchRoleCert

internal suspend fun ensureRoleCertLineFetch(
    key: String,
    code: String
): String? =
    fetchRoleCert(key, code)
