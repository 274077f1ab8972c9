package org.quaveto.evritro.gdpr

/**
 * Country access policy describing which jurisdictions are allowed, blocked or require consent.
 *
 * All country codes must follow ISO 3166-1 alpha-2.
 */
data class CountryAccessPolicy(
    val allowed: Set<String> = emptySet(),
    val blocked: Map<String, CountryBlockReason> = emptyMap(),
    val requiresConsent: Set<String> = emptySet(),
    val version: String = EMPTY_VERSION,
) {
    companion object {
        const val EMPTY_VERSION = "0"

        /**
         * All sets empty, so the validator allows every well-formed two-letter code.
         */
        val OPEN = CountryAccessPolicy()
    }
}
