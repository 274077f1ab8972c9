/*
 * Adds a city name to an address string when the text seems to lack one. A produceState coroutine
 * gets a precision-6 geohash from the coordinates, or else uses the fallback geohash. It looks
 * that geohash up with placeForGeohash and keeps the part before " - " as the city. Until the
 * lookup finishes, and when it fails, the text is returned unchanged.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.placeForGeohash

@Composable
fun rememberAddressWithCity(
    text: String,
    lat: Double?,
    lng: Double?,
    fallbackGeohash: String? = null,
): String {
    val city by produceState<String?>(null, text, lat, lng, fallbackGeohash) {
        // A comma is taken to mean the text already names a city, so no lookup runs.
        if (text.contains(",")) {
            value = null
        } else {
            val geohash = when {
                lat != null && lng != null -> Geohash.encode(lat, lng, CITY_GEOHASH_PRECISION)
                !fallbackGeohash.isNullOrBlank() -> fallbackGeohash
                else -> null
            }
            if (geohash == null) {
                value = null
            } else {
                // Any exception from the lookup leaves the city null instead of crashing the
                // composition.
                val place = runCatching { placeForGeohash(geohash) }.getOrNull()
                value = place?.substringBefore(" - ")?.takeIf { it.isNotBlank() }
            }
        }
    }

    val c = city ?: return text
    // For example, "Main St" with city "Springfield" gives "Main St, Springfield". The city is not
    // added when the text already contains it, ignoring case.
    return if (text.contains(c, ignoreCase = true)) text else "$text, $c"
}

private const val CITY_GEOHASH_PRECISION = 6
