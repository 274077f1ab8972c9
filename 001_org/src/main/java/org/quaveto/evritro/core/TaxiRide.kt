/*
 * Serializable ride record where from, to and at are required, while coordinates for both ends,
 * pricing, pay mode and rating stay null unless set.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class TaxiRide(
    val from: String,
    val to: String,
    val at: Long,
    val lat: Double? = null,
    val lng: Double? = null,
    val toLat: Double? = null,
    val toLng: Double? = null,
    val postId: String? = null,
    val price: String? = null,
    val currency: String? = null,
    /** kilometers */
    val driverKm: Double? = null,
    val payMode: String? = null,
    val revtag: String? = null,
    val rating: Double? = null,
)
