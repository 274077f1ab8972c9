package org.quaveto.evritro.gdpr

/** Result of a consent gate check. */
sealed interface ConsentAccess {
    data class Allowed(val purpose: ConsentPurpose, val expiresAt: Long) : ConsentAccess
    /**
     * Denied always names the purpose and why it failed, so callers can branch.
     */
    data class Denied(val purpose: ConsentPurpose, val reason: ConsentDenyReason) : ConsentAccess
}
