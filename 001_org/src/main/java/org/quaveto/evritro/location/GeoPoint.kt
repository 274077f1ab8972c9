/*
 * An immutable latitude and longitude pair whose approx flag defaults to false.
 */
package org.quaveto.evritro.location

data class GeoPoint(
    val lat: Double,
    val lng: Double,
    val approx: Boolean = false,
)
