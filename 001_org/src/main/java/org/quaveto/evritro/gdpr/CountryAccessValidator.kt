/*
 * Turns a raw country code into one access decision. It reads the current policy from the provider
 * once per call and normalizes the code. It then tests the code in a fixed priority order: format,
 * blocked, consent, allowed list and empty-list fallback. The normalized code and policy version
 * are audited before the decision is returned.
 */
package org.quaveto.evritro.gdpr

/**
 * Validator converting a [CountryAccessPolicy] into runtime access decisions.
 *
 * Every evaluation is recorded in the [AuditLog].
 */
class CountryAccessValidator(
    private val policyProvider: () -> CountryAccessPolicy,
    private val audit: AuditLog,
) {
    suspend fun evaluate(rawCode: String): CountryAccessDecision {
        val policy = policyProvider()
        // Trimming and uppercasing make " gb" and "GB" give the same result, so policy entries
        // only match if stored in uppercase.
        val code = rawCode.trim().uppercase()
        val decision = when {
            !code.isIsoAlpha2() -> CountryAccessDecision.UnknownCountry(
                countryCode = code,
                policyVersion = policy.version,
            )

            // Blocked is tested before consent and allowed, so a code listed both in blocked and
            // in allowed gives Blocked.
            code in policy.blocked -> CountryAccessDecision.Blocked(
                countryCode = code,
                reason = policy.blocked.getValue(code),
                policyVersion = policy.version,
            )

            code in policy.requiresConsent -> CountryAccessDecision.RequiresConsent(
                countryCode = code,
                policyVersion = policy.version,
            )

            code in policy.allowed -> CountryAccessDecision.Allowed(
                countryCode = code,
                policyVersion = policy.version,
            )

            // An empty allowed set permits every country that is not blocked or consent-gated.
            policy.allowed.isEmpty() -> CountryAccessDecision.Allowed(
                countryCode = code,
                policyVersion = policy.version,
            )

            else -> CountryAccessDecision.UnsupportedRegion(
                countryCode = code,
                policyVersion = policy.version,
            )
        }
        // The audit receives the normalized code and policy version, not the chosen decision.
        audit.record(AuditEventType.COUNTRY_ACCESS_CHECK, code, policy.version)
        return decision
    }

    /**
     * Only checks shape, two letters A to Z after uppercasing, so "G1" or "GBR" give
     * UnknownCountry while any unassigned pair like "QQ" passes.
     */
    private fun String.isIsoAlpha2(): Boolean =
        length == 2 && all { it in 'A'..'Z' }
}
