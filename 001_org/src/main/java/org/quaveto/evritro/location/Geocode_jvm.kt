/*
 * Runs a blocking HTTP lookup against Photon on the IO dispatcher, so callers can suspend on it
 * from any thread. It then walks the JSON by hand into a GeocodePlace.
 */
package org.quaveto.evritro.location

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import org.quaveto.evritro.core.StandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Place search via Photon (OpenStreetMap-based). Only the single best match is
 * used. Throws nothing: any failure returns null.
 */
suspend fun geocodeCity(query: String): GeocodePlace? = withContext(Dispatchers.IO) {
    runCatching {
        // Percent-encodes the query so spaces and symbols stay inside the q parameter, e.g. New
        // York becomes New+York.
        val encoded = URLEncoder.encode(query, "UTF-8")
        val conn = URI(StandIn.map("https://photon.komoot.io/api/?q=$encoded&limit=1"))
            .toURL().openConnection() as HttpURLConnection
        // Timeouts are in milliseconds, so an unresponsive server costs about six seconds to
        // connect plus six per blocked read.
        conn.connectTimeout = 6000
        conn.readTimeout = 6000
        conn.setRequestProperty("User-Agent", "psipr-kmp")
        // For an HTTP error status, inputStream throws, and runCatching turns that into null.
        val resp = conn.inputStream.bufferedReader().use { it.readText() }
        val feature = Json { ignoreUnknownKeys = true }
            .parseToJsonElement(resp)
            .jsonObject["features"]?.jsonArray?.firstOrNull()?.jsonObject
        val coords = feature
            ?.get("geometry")?.jsonObject
            ?.get("coordinates")?.jsonArray
        // GeoJSON orders coordinates as longitude then latitude, so index 0 is lng.
        val lng = coords?.getOrNull(0)?.jsonPrimitive?.doubleOrNull
        val lat = coords?.getOrNull(1)?.jsonPrimitive?.doubleOrNull
        val props = feature?.get("properties")?.jsonObject
        val name = props?.get("name")?.jsonPrimitive?.contentOrNull
        val country = props?.get("country")?.jsonPrimitive?.contentOrNull
        // Joins whichever of name and country exist, e.g. Paris, France, and falls back to the raw
        // query when both are missing.
        val label = listOfNotNull(name, country).joinToString(", ").ifBlank { query }
        // A feature without both numeric coordinates gives null, never a partial place.
        if (lng != null && lat != null) GeocodePlace(lat, lng, label) else null
    }.getOrNull()
}
