/*
 * A geocoding result, made by geocodeCity: coordinates plus a display label.
 */
package org.quaveto.evritro.location

data class GeocodePlace(val lat: Double, val lng: Double, val label: String)
