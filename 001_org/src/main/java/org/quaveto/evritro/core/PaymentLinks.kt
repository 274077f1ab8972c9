/*
 * Collects checkout link constants and recognizes payment URLs by their prefix or a checkout host
 * substring.
 */
package org.quaveto.evritro.core

object PaymentLinks {

    const val CALLS = "https://buy.stripe.com/PAYMENT_LINK_CALLS"

    const val PUBLIC_ALBUMS = "https://buy.stripe.com/PAYMENT_LINK_PUBLIC_ALBUMS"

    const val BONUS_PACK = "https://buy.stripe.com/PAYMENT_LINK_BONUS_PACK"

    const val BUSINESS = ""

    const val DONATE = "https://buy.stripe.com/PAYMENT_LINK_DONATE"

    const val PROMOTE = "https://buy.stripe.com/PAYMENT_LINK_PROMOTE"

    const val CHECKOUT_PREFIX = "https://buy.stripe.com/"

    /**
     * The second test is a plain substring check, so the checkout host matches anywhere in the
     * URL, including its path or query.
     */
    fun isPaymentUrl(url: String): Boolean =
        url.startsWith(CHECKOUT_PREFIX) || url.contains("checkout.stripe.com")
}
