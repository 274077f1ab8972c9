/*
 * Estimates a device position from its public IP, trying ipinfo.io first and then the configured
 * endpoint, and marks every result approximate. current() switches to the IO dispatcher, serves
 * the last success for ten minutes, and otherwise runs both lookups; each fetches text through
 * fetch(), parses a JSON object and gives null on missing or non-numeric coordinates. Failures are
 * not cached, so the next call retries.
 */
package org.quaveto.evritro.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.HttpURLConnection
import java.net.URL
import org.quaveto.evritro.core.StandIn

class IpLocationProvider(
    private val endpoint: String = "https://ipapi.co/json/",
) : LocationProvider {
    private val json = Json { ignoreUnknownKeys = true }
    private var cached: GeoPoint? = null
    private var cachedAt = 0L

    override suspend fun current(): GeoPoint? = withContext(Dispatchers.IO) {
        // 10 min cache; první úspěch kešujeme
        cached?.let { if (System.currentTimeMillis() - cachedAt < CACHE_MS) return@withContext it }
        val p = fromIpinfo() ?: fromIpapi()
        if (p != null) {
            cached = p
            cachedAt = System.currentTimeMillis()
        }
        p
    }

    /**
     * Any exception, such as a 5-second timeout or an error status making inputStream throw, is
     * logged and becomes null.
     */
    private fun fetch(url: String): String? = runCatching {
        val c = URL(StandIn.map(url)).openConnection() as HttpURLConnection
        c.connectTimeout = 5000
        c.readTimeout = 5000
        c.setRequestProperty("User-Agent", "psipr-kmp")
        c.inputStream.bufferedReader().use { it.readText() }
    }.onFailure { println("loc: ip geolokace selhala ($url): ${it.message}") }.getOrNull()

    private fun fromIpapi(): GeoPoint? {
        val obj = fetch(endpoint)?.let { runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull() } ?: return null
        val lat = obj["latitude"]?.jsonPrimitive?.doubleOrNull ?: return null
        val lng = obj["longitude"]?.jsonPrimitive?.doubleOrNull ?: return null
        // ip lokace = odhad
        println("loc: ip fix ~${obj["city"]?.jsonPrimitive?.content} (ipapi, odhad)")
        return GeoPoint(lat, lng, approx = true)
    }

    private fun fromIpinfo(): GeoPoint? {
        val obj = fetch("https://ipinfo.io/json")?.let { runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull() } ?: return null
        // ipinfo gives both coordinates as one comma-joined string, e.g. "50.08,14.42" splits into
        // 50.08 and 14.42; fewer than two parts or non-numbers yield null.
        val loc = obj["loc"]?.jsonPrimitive?.content?.split(",") ?: return null
        val lat = loc.getOrNull(0)?.toDoubleOrNull() ?: return null
        val lng = loc.getOrNull(1)?.toDoubleOrNull() ?: return null
        println("loc: ip fix ~${obj["city"]?.jsonPrimitive?.content} (ipinfo fallback, odhad)")
        return GeoPoint(lat, lng, approx = true)
    }

    private companion object {
        const val CACHE_MS = 600_000L
    }
}
