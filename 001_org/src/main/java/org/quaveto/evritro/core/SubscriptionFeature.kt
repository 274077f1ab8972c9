package org.quaveto.evritro.core

/**
 * The single switch for the paid features. One function answers the whole question; UI gates
 * and actions check this.
 */
object SubscriptionFeature {
    /**
     * Every paid-feature gate reads this, so one change flips them all.
     */
    fun offered(): Boolean = paidFeaturesOffered()
}
