/*
 * Current consent status of one purpose, as one of four cases.
 */
package org.quaveto.evritro.gdpr

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Sealed, so a when over its four cases needs no else branch.
 */
sealed interface ConsentState {
    val purpose: ConsentPurpose

    /**
     * ConsentMigration treats Pending as no recorded consent.
     */
    @StabilityInferred(parameters = 1)
    data class Pending(override val purpose: ConsentPurpose) : ConsentState

    @StabilityInferred(parameters = 1)
    data class Granted(
        override val purpose: ConsentPurpose,
        val templateVersion: String,
        val grantedAt: Long,
        val expiresAt: Long
    ) : ConsentState

    @StabilityInferred(parameters = 1)
    data class Withdrawn(
        override val purpose: ConsentPurpose,
        val withdrawnAt: Long
    ) : ConsentState

    @StabilityInferred(parameters = 1)
    data class Expired(
        override val purpose: ConsentPurpose,
        val expiredAt: Long
    ) : ConsentState
}
