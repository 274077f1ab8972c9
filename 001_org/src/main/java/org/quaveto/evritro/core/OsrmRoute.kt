package org.quaveto.evritro.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Caps the OSRM response body at 512 KiB. */
private const val OSRM_PAGE_LIMIT = 512 * 1024

/** User-Agent sent with OSRM requests. */
private const val OSRM_USER_AGENT = "EvriTro/1.0 (https://router-client.example)"

/**
 * Road-driving route between two points, via the public OSRM demo service. Returns the route
 * as a list of (lat, lng) points, or null on any failure or when fewer than two points come back.
 */
suspend fun osrmRoute(
    fromLat: Double, fromLng: Double, toLat: Double, toLng: Double,
): List<Pair<Double, Double>>? {
    // OSRM takes each point as lng,lat, reversed from the parameters; geometries=geojson gives the
    // coordinate arrays parsed below.
    val url = "https://router.project-osrm.org/route/v1/driving/" +
        "$fromLng,$fromLat;$toLng,$toLat?overview=full&geometries=geojson"
    val body = httpGetPage(url, OSRM_PAGE_LIMIT, OSRM_USER_AGENT) ?: return null

    return try {
        val root = Json { ignoreUnknownKeys = true }.parseToJsonElement(body.bytes?.decodeToString() ?: return null)
        // Only the first route is used; none means null.
        val coords = root.jsonObject["routes"]?.jsonArray?.firstOrNull()
            ?.jsonObject?.get("geometry")?.jsonObject?.get("coordinates")?.jsonArray
            ?: return null
        // GeoJSON coordinates are [lng, lat]; flip them to (lat, lng).
        coords.mapNotNull { pair ->
            val arr = pair.jsonArray
            // A point lacking either number is dropped, not the whole route.
            val lng = arr.getOrNull(0)?.jsonPrimitive?.doubleOrNull ?: return@mapNotNull null
            val lat = arr.getOrNull(1)?.jsonPrimitive?.doubleOrNull ?: return@mapNotNull null
            lat to lng
        }.takeIf { it.size >= 2 }
    } catch (e: Throwable) {
        // Malformed JSON or an unexpected shape yields null, as a failed request does.
        null
    }
}
