package org.quaveto.evritro.gdpr

/**
 * Reasons for blocking a country according to the access policy.
 */
enum class CountryBlockReason {
    /**
     * The validator copies these unchanged from the policy's blocked map.
     */
    REGULATORY_RESTRICTION,
    SERVICE_UNAVAILABLE,
    SANCTIONED_REGION,
}
