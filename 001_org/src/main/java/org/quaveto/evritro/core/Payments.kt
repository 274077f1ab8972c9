package org.quaveto.evritro.core

/**
 * The hosted checkout URL for this feature, tagged with this device's profile
 * key as `client_reference_id` when one is known.
 */
val PaidFeature.checkoutUrl: String
    get() {
        val id = PaymentIdentity.profileKey.value
        // A null or blank key gives the plain URL, with no empty client_reference_id parameter.
        return if (id.isNullOrBlank()) paymentUrl else "$paymentUrl?client_reference_id=$id"
    }
