/*
 * Data class pairing text with lat and lng, each independently nullable, default null.
 */
package org.quaveto.evritro.ui.components

data class RouteStop(
    val text: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
)
