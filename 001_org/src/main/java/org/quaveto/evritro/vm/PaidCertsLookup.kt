/*
 * Binds fetchPaidCerts to a fixed key, so invoking the instance runs the fetch.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.PaidCert
import org.quaveto.evritro.core.fetchPaidCerts

internal class PaidCertsLookup(private val key: String) {
    suspend operator fun invoke(): List<PaidCert> = fetchPaidCerts(key)
}
