package org.quaveto.evritro.core

object BusinessPromote {
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
     */
    const val COOLDOWN_MS = 7L * 24 * 60 * 60 * 1000
    const val PRICE_EUR = 3

    /**
     * Platební odkaz; je-li znám klíč profilu, připojí se jako `client_reference_id`.
     */
    fun getCheckoutUrl(): String {
        val ref = PaymentIdentity.profileKey.value
        // Without a profile key, the link carries no reference.
        return if (ref.isNullOrBlank()) {
            "https://buy.stripe.com/YOUR_PAYMENT_LINK_ID"
        } else {
            "https://buy.stripe.com/YOUR_PAYMENT_LINK_ID?client_reference_id=$ref"
        }
    }
}
