package org.quaveto.evritro.core

/**
 * Paid features with their prices and payment links.
 */
enum class PaidFeature(
    val priceEur: Int,
    /** Paylink of the payment provider; empty when there is none. */
    val paymentUrl: String,
) {
    /**
     * Constant names appear in signed cert payloads and in returnUrl, so they must stay stable.
     */
    Calls(
        priceEur = 5,
        paymentUrl = "https://buy.stripe.com/CALLS_PAYMENT_LINK",
    ),
    PublicAlbums(
        priceEur = 5,
        paymentUrl = "https://buy.stripe.com/PUBLIC_ALBUMS_PAYMENT_LINK",
    ),
    BonusPack(
        priceEur = 5,
        paymentUrl = "https://buy.stripe.com/BONUS_PACK_PAYMENT_LINK",
    ),
    /**
     * Has no paylink, so callers must handle an empty paymentUrl.
     */
    Business(
        priceEur = 5,
        paymentUrl = "",
    );

    /**
     * Deep link back into the app for this feature.
     */
    val returnUrl: String
        get() = "evritro://paid/$name"
}
