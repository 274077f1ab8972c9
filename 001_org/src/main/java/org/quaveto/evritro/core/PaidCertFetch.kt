/*
 * Fetches paid-certs for a key: a blank key skips the request, a null response yields an empty
 * list, and unparsable lines are dropped.
 */
package org.quaveto.evritro.core

/**
 * GET <baseUrl>?key=<pubKey>  →  response body: one paid-cert per line.
 */
const val PAID_URL = "https://server.example/paid"

const val PAID_LIMIT = 4096

suspend fun fetchPaidCerts(
    pubKey: String,
    baseUrl: String = PAID_URL,
): List<PaidCert> {
    if (pubKey.isBlank()) {
        return emptyList()
    }
    return httpGetBytes("$baseUrl?key=$pubKey", PAID_LIMIT)
        ?.decodeToString()
        ?.lines()
        .orEmpty()
        .mapNotNull(PaidCert::parse)
}
