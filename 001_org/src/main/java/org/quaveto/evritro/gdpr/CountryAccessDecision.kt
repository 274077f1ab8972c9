package org.quaveto.evritro.gdpr

/**
 * Decision regarding country-based access control.
 *
 * [policyVersion] allows auditing which policy revision produced a given decision.
 */
sealed interface CountryAccessDecision {
    /**
     * Normalized country code evaluated by the decision engine.
     */
    val countryCode: String

    /**
     * Version identifier of the [CountryAccessPolicy] used for the evaluation.
     */
    val policyVersion: String

    /**
     * Decision indicating that the country is allowed to proceed.
     */
    data class Allowed(
        override val countryCode: String,
        override val policyVersion: String,
    ) : CountryAccessDecision

    /**
     * Decision indicating that access is blocked for the given country.
     *
     * @param reason why access was denied.
     */
    data class Blocked(
        override val countryCode: String,
        val reason: CountryBlockReason,
        override val policyVersion: String,
    ) : CountryAccessDecision

    /**
     * Decision indicating that explicit user consent is required before continuing.
     */
    data class RequiresConsent(
        override val countryCode: String,
        override val policyVersion: String,
    ) : CountryAccessDecision

    /**
     * Decision indicating that the country code is not a well-formed ISO 3166-1 alpha-2 code.
     */
    data class UnknownCountry(
        override val countryCode: String,
        override val policyVersion: String,
    ) : CountryAccessDecision

    /**
     * Decision indicating that the country is not in the policy's non-empty allowed set.
     */
    data class UnsupportedRegion(
        override val countryCode: String,
        override val policyVersion: String,
    ) : CountryAccessDecision
}
