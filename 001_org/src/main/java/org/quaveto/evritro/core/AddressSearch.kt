/*
 * Turns a free-text query into a list of AddressHit results. searchAddresses cleans the query,
 * adds an optional lat/lon bias, fetches a size-capped Photon response and hands the text to
 * parsePhoton. A short query, failed fetch, missing body or parse error each yields an empty list.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Address lookup against the Photon geocoding API. Best-effort: any failed
 *  request or unparsable response yields an empty list. */
private const val ADDRESS_QUERY_MIN = 3

private const val ADDRESS_LIMIT = 8
/**
 * Passed to httpGetPage as the page-size limit: 256 * 1024 = 262,144 bytes.
 */
private const val ADDRESS_PAGE_LIMIT = 256 * 1024
private const val ADDRESS_USER_AGENT = "EvriTro/1.0 (https://contact.example)"

/** [near], when given, is passed as `lat`/`lon` to bias the results. */
suspend fun searchAddresses(query: String, near: Pair<Double, Double>?): List<AddressHit> {
    val q = cleanCityName(query.trim())
    // The length check runs after cleanCityName, so a query that cleaning shortens below three
    // characters sends no request.
    if (q.length < ADDRESS_QUERY_MIN) return emptyList()
    val bias = near?.let { "&lat=${it.first}&lon=${it.second}" }.orEmpty()
    val url =
        "https://photon.komoot.io/api/?q=${urlEncode(q)}&limit=$ADDRESS_LIMIT$bias"
    val bytes = httpGetPage(url, ADDRESS_PAGE_LIMIT, ADDRESS_USER_AGENT) ?: return emptyList()
    val text = bytes.bytes?.decodeToString() ?: return emptyList()
    return runCatching { parsePhoton(text) }.getOrElse { emptyList() }
}

private fun parsePhoton(text: String): List<AddressHit> {
    val features = Json { ignoreUnknownKeys = true }
        .parseToJsonElement(text)
        .jsonObject["features"]?.jsonArray ?: return emptyList()
    return features.mapNotNull { el ->
        val f = el.jsonObject
        val coords = f["geometry"]?.jsonObject?.get("coordinates")?.jsonArray ?: return@mapNotNull null
        // GeoJSON orders coordinates as longitude then latitude, so index 0 is lng; a feature
        // missing either value is dropped.
        val lng = coords.getOrNull(0)?.jsonPrimitive?.doubleOrNull ?: return@mapNotNull null
        val lat = coords.getOrNull(1)?.jsonPrimitive?.doubleOrNull ?: return@mapNotNull null
        val p = f["properties"]?.jsonObject ?: return@mapNotNull null
        fun str(name: String) =
            p[name]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
        val street = str("street")
        val number = str("housenumber")
        val name = str("name")
        // Street wins over name: "Main St" with number "5" gives "Main St 5", without a number
        // just "Main St"; features with neither are skipped.
        val title = when {
            street != null -> listOfNotNull(street, number).joinToString(" ")
            name != null -> name
            else -> return@mapNotNull null
        }
        val city = str("city") ?: str("town") ?: str("village") ?: str("county")
        // A district equal to the city is dropped; city Berlin, postcode 10115 and district Mitte
        // give "Mitte, Berlin 10115".
        val area = str("district")?.takeIf { it != city }
        val locality = listOfNotNull(city, str("postcode")).joinToString(" ").takeIf { it.isNotBlank() }
        val subtitle = listOfNotNull(area, locality).joinToString(", ")
        AddressHit(title, subtitle, lat, lng)
    }.distinctBy { it.full }
}
