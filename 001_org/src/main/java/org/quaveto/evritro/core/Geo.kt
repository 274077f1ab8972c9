package org.quaveto.evritro.core

const val PLACE_SEPARATOR = " - "

// Failed lookups are cached as null so they are not retried.
private val placeCache = mutableMapOf<String, String?>()

private const val GEOCODE_PAGE_LIMIT = 65536

private const val NOMINATIM_USER_AGENT = "EvriTro/1.0 (https://geocoder-client.example)"

suspend fun placeForGeohash(geohash: String): String? {
    if (geohash.isBlank()) return null
    placeCache[geohash]?.let { return it }
    if (geohash in placeCache) return null
    val (lat, lon) = Geohash.decodeCenter(geohash)
    // Platform geocoder first, web service as fallback.
    val place = runCatching { reverseGeocodePlace(lat, lon) }.getOrNull()
        ?: runCatching { webReverseGeocodePlace(lat, lon) }.getOrNull()
    // Any result is stored, including null, so a geohash that failed once is never looked up
    // again.
    placeCache[geohash] = place
    return place
}

/**
 * Builds the place text with the shared separator, e.g. city "Lyon" and country "France" give
 * "Lyon - France". If only one part is found it is returned alone, and if neither is found the
 * result is null.
 */
suspend fun webReverseGeocodePlace(lat: Double, lon: Double): String? {
    // Pulls a string value out of the JSON response without a full parser.
    fun field(text: String, name: String): String? =
        Regex("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"")
            .find(text)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }

    val url = "https://api.bigdatacloud.net/data/reverse-geocode-client" +
        "?latitude=$lat&longitude=$lon&localityLanguage=en"
    // If no page comes back, the result is null. A page with no matching fields also ends as null.
    val json = httpGetPage(url, GEOCODE_PAGE_LIMIT)?.bytes?.decodeToString() ?: return null
    val city = field(json, "city")
        ?: field(json, "locality")
    val country = field(json, "countryName")
    return when {
        city != null && country != null -> city + PLACE_SEPARATOR + country
        else -> city ?: country
    }
}

/**
 * Prefers the platform address and falls back to the web one. The city lambda runs only in the
 * branches that need it, and it keeps only the part of the place before the separator.
 */
suspend fun pickupAddress(lat: Double, lon: Double): String? {
    val city: suspend () -> String? = {
        runCatching { reverseGeocodePlace(lat, lon) }.getOrNull()
            ?.substringBefore(PLACE_SEPARATOR)
            ?.takeIf { it.isNotBlank() }
    }
    val address = runCatching { reverseGeocodeAddress(lat, lon) }.getOrNull()
        ?: runCatching { webReverseGeocodeAddress(lat, lon) }.getOrNull()
    // An address without a comma has no city part yet, so append it when known.
    return when {
        address == null -> city()
        address.contains(",") -> address
        else -> city()?.let { if (address.contains(it, ignoreCase = true)) address else "$address, $it" }
            ?: address
    }
}

suspend fun webReverseGeocodeAddress(lat: Double, lon: Double): String? {
    // Pulls a string value out of the JSON response without a full parser.
    fun field(text: String, name: String): String? =
        Regex("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"")
            .find(text)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }

    val url = "https://nominatim.openstreetmap.org/reverse" +
        "?format=jsonv2&lat=$lat&lon=$lon&zoom=18"
    val json = httpGetPage(url, GEOCODE_PAGE_LIMIT, NOMINATIM_USER_AGENT)?.bytes?.decodeToString() ?: return null
    // Each street and city field falls back in the order listed, and the first non-blank match
    // wins.
    val street = field(json, "road")
        ?: field(json, "pedestrian")
        ?: field(json, "footway")
    val number = field(json, "house_number")
    val city = field(json, "city")
        ?: field(json, "town")
        ?: field(json, "village")
        ?: field(json, "municipality")
    return formatStreetAddress(street, number, city)
}

fun cleanCityName(city: String): String =
    city
        .replace("Hlavní město ", "", ignoreCase = true)
        .replace("hlavné mesto ", "", ignoreCase = true)
        .trim()

/**
 * Blank or null parts are dropped, e.g. ("Main St", null, "Lyon") gives "Main St, Lyon". If every
 * part is blank or null, the result is null.
 */
fun formatStreetAddress(street: String?, number: String?, city: String?) =
    listOfNotNull(street?.takeIf { it.isNotBlank() }, number?.takeIf { it.isNotBlank() })
        .joinToString(" ")
        .let { line -> listOfNotNull(line.takeIf { it.isNotBlank() }, city?.let(::cleanCityName)?.takeIf { it.isNotBlank() }) }
        .joinToString(", ")
        .takeIf { it.isNotBlank() }

suspend fun countryCodeAt(lat: Double, lon: Double): String? {
    val url = "https://nominatim.openstreetmap.org/reverse" +
        "?format=jsonv2&lat=$lat&lon=$lon&zoom=3"
    val json = httpGetPage(url, GEOCODE_PAGE_LIMIT, NOMINATIM_USER_AGENT)?.bytes?.decodeToString() ?: return null
    // Only a two-letter value matches, and it is uppercased. Any other value, or no page, gives
    // null.
    return Regex("\"country_code\"\\s*:\\s*\"([a-zA-Z]{2})\"")
        .find(json)?.groupValues?.get(1)?.uppercase()
}
