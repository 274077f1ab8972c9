package org.quaveto.evritro.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.roundToInt

/**
 * Local venue guides straight from OpenStreetMap — no API key. For a category we build an
 * Overpass QL query, fetch it from a public interpreter, and parse out named venues with
 * their website (or an OSM link), ranked by proximity.
 */
object OsmGuides {

    /**
     * Radius in metres, passed straight into Overpass `around:`.
     */
    private const val RADIUS_M = 5_000
    /**
     * Applied in both parsers only after dedupe and sorting, so the nearest survivors are kept.
     */
    const val MAX_VENUES = 25

    // Public interpreters; one query URL is built per mirror.
    private val ENDPOINTS = listOf(
        "https://overpass.kumi.systems/api/interpreter",
        "https://overpass-api.de/api/interpreter",
        "https://overpass.private.coffee/api/interpreter",
    )

    /** Overpass selectors per category — each is queried as node and way, then ranked by proximity. */
    fun selectors(category: GuideCategory): List<String> = when (category) {
        // `~` is a regex match on the tag value; `=` needs an exact value.
        GuideCategory.HOTELS -> listOf("""["tourism"~"hotel|hostel"]""")
        GuideCategory.RESTAURANTS -> listOf("""["amenity"="restaurant"]""")
        GuideCategory.CLUBS -> listOf("""["amenity"="nightclub"]""")
        GuideCategory.PARTY -> listOf("""["amenity"~"bar|pub"]""")
        GuideCategory.WELLNESS -> listOf("""["leisure"~"spa|sauna"]""", """["shop"="massage"]""")
        GuideCategory.ART -> listOf("""["tourism"~"gallery|museum"]""", """["amenity"="arts_centre"]""")
        GuideCategory.PRIVATES -> listOf(
            """["amenity"~"stripclub|brothel|swingerclub|love_hotel"]""",
            """["shop"="erotic"]""",
        )
    }

    /** Single selector kept for callers that only want one form. */
    fun selector(category: GuideCategory): String? = selectors(category).firstOrNull()

    /** The full Overpass interpreter GET URL for [category] near [lat],[lon], or null when there is none.
     *  `[timeout:15]` asks the server to abort; we combine node+way and cap to 50 (final list is 25). */
    fun queryUrl(category: GuideCategory, lat: Double, lon: Double, radiusM: Int = RADIUS_M): String? =
        queryUrls(category, lat, lon, radiusM).firstOrNull()

    /** One complete Overpass GET URL per configured mirror. */
    fun queryUrls(category: GuideCategory, lat: Double, lon: Double, radiusM: Int = RADIUS_M): List<String> {
        val sels = selectors(category)
        if (sels.isEmpty()) return emptyList()
        // Each selector becomes a node clause and a way clause, so WELLNESS's two selectors give
        // four statements in one union.
        val body = sels.joinToString("") { s ->
            "node$s(around:$radiusM,$lat,$lon);way$s(around:$radiusM,$lat,$lon);"
        }
        // `out center` gives ways a centre point that `parse` reads. The 50 limit covers the whole
        // union, leaving room for unnamed and duplicate elements before the cap of 25.
        // `timeout:15` is in seconds.
        val q = "[out:json][timeout:15];($body);out center 50;"
        // The query holds quotes, brackets, `;`, `|` and `~`, so it must be encoded before going
        // into `data=`.
        return ENDPOINTS.map { "$it?data=${percentEncode(q)}" }
    }

    /**
     * Parse an Overpass JSON response into ranked entries. [preferLgbtq] floats venues tagged
     * `lgbtq=*` to the top, then orders by distance from ([myLat],[myLon]),
     * drops unnamed, dedupes by name, and caps to [MAX_VENUES].
     */
    fun parse(json: String, myLat: Double, myLon: Double, preferLgbtq: Boolean = false): List<GuideEntry> = runCatching {
        // Malformed JSON, or an element of the wrong shape, throws inside `runCatching`, so the
        // result is an empty list instead of an exception.
        val root = Json.parseToJsonElement(json).jsonObject
        val out = ArrayList<Triple<GuideEntry, Double, Boolean>>()  // entry, distM, lgbtq
        val seen = HashSet<String>()
        val elements = root["elements"]?.jsonArray ?: emptyList()
        for (el in elements) {
            val obj = el.jsonObject
            val tags = obj["tags"]?.jsonObject ?: continue
            val name = tags["name"]?.jsonPrimitive?.content ?: continue
            // Names are compared lowercased. The first one in response order wins, which is before
            // any distance sort.
            if (name.isBlank() || !seen.add(name.lowercase())) continue
            // Node carries lat/lon directly; a `way ... out center` carries them under center.
            val lat = (obj["lat"] ?: obj["center"]?.jsonObject?.get("lat"))?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
            val lon = (obj["lon"] ?: obj["center"]?.jsonObject?.get("lon"))?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
            val website = tags["website"]?.jsonPrimitive?.content ?: tags["contact:website"]?.jsonPrimitive?.content
            // OSM's native facility page as a generous fallback (works for nodes & ways).
            val url = when {
                // Takes both http and https. A bare domain such as `example.org` falls back to the
                // OSM map link.
                website != null && website.startsWith("http") -> website
                else -> "https://www.openstreetmap.org/?mlat=$lat&mlon=$lon#map=18/$lat/$lon"
            }
            val d = Geohash.distanceMeters(myLat, myLon, lat, lon)
            // The tag counts whatever its value is.
            val lgbtq = tags["lgbtq"]?.jsonPrimitive?.content != null
            out.add(Triple(GuideEntry("$name · ${formatKm(d)}", url), d, lgbtq))
        }
        // When `preferLgbtq` is true, true sorts before false; otherwise every key is false and
        // only distance orders the list.
        out.sortedWith(compareByDescending<Triple<GuideEntry, Double, Boolean>> { preferLgbtq && it.third }.thenBy { it.second })
            .map { it.first }
            .take(MAX_VENUES)
    }.getOrDefault(emptyList())

    /**
     * 1234 m gives 12.34, which rounds to 12 and shows as "1.2 km". 999.6 m passes the check
     * unrounded and shows as "1000 m".
     */
    private fun formatKm(m: Double): String =
        if (m < 1000.0) "${m.roundToInt()} m"
        else "${((m / 100).roundToInt()) / 10.0} km"

    /** RFC 3986 percent-encode (keeps only unreserved chars literal). */
    fun percentEncode(s: String): String {
        val sb = StringBuilder()
        for (b in s.encodeToByteArray()) {
            // A negative byte, from multi-byte UTF-8, maps to a non-ASCII char; the `b >= 0` test
            // sends it to the hex branch.
            val c = b.toInt().toChar()
            // Bytes of multi-byte UTF-8 sequences are always encoded.
            if (b >= 0 && (c.isLetterOrDigit() || c in "-_.~")) sb.append(c)
            else sb.append('%').append(byteHex(b))
        }
        return sb.toString()
    }

    /** Two-digit uppercase hex of a byte. */
    private fun byteHex(b: Byte): String =
        ((b.toInt() and 0xff) or 0x100).toString(16).substring(1).uppercase()

    // --- Photon (komoot) search ---

    private const val PHOTON_MAX_DIST_M = 15_000.0

    /** One Photon URL for [category] near [lat],[lon], using the first term as keyword. */
    fun photonUrl(category: GuideCategory, lat: Double, lon: Double): String? =
        photonUrls(category, lat, lon).firstOrNull()

    /** One Photon GET URL per (keyword, OSM tag) term of the category. */
    fun photonUrls(category: GuideCategory, lat: Double, lon: Double): List<String> {
        val pairs = when (category) {
            GuideCategory.HOTELS -> listOf("hotel" to "tourism:hotel")
            GuideCategory.RESTAURANTS -> listOf("restaurant" to "amenity:restaurant")
            GuideCategory.CLUBS -> listOf("club" to "amenity:nightclub")
            GuideCategory.PARTY -> listOf("bar" to "amenity:bar")
            GuideCategory.WELLNESS -> listOf(
                "sauna" to "leisure:sauna",
                "spa" to "leisure:spa",
                "massage" to "shop:massage",
            )
            GuideCategory.ART -> listOf(
                "gallery" to "tourism:gallery",
                "museum" to "tourism:museum",
            )
            // Two terms share the keyword "club" but filter on different tags, so they give
            // separate URLs.
            GuideCategory.PRIVATES -> listOf(
                "club" to "amenity:swingerclub",
                "club" to "amenity:stripclub",
                "privat" to "amenity:brothel",
                "erotic" to "shop:erotic",
            )
        }
        return pairs.map { (q, osm) ->
            "https://photon.komoot.io/api?q=$q&lat=$lat&lon=$lon&limit=50&osm_tag=$osm"
        }
    }

    /**
     * Parse a Photon GeoJSON FeatureCollection into ranked entries. Steps: drop entries whose
     * [properties.name] is missing/blank, drop entries with no `geometry.coordinates`, drop
     * matches beyond [PHOTON_MAX_DIST_M], dedupe by name (lowercased), sort ascending by
     * [Geohash.distanceMeters] from ([myLat],[myLon]), cap to [MAX_VENUES]. Result link
     * is `https://www.google.com/maps/search/?api=1&query=LAT%2CLON`.
     */
    fun parsePhoton(json: String, myLat: Double, myLon: Double): List<GuideEntry> = runCatching {
        val root = Json.parseToJsonElement(json).jsonObject
        val features = root["features"]?.jsonArray ?: emptyList()

        val seen = HashSet<String>()
        val out = ArrayList<Pair<GuideEntry, Double>>()

        for (f in features) {
            val obj = f.jsonObject
            val props = obj["properties"]?.jsonObject ?: continue
            val name = props["name"]?.jsonPrimitive?.content ?: continue
            if (name.isBlank()) continue
            val coords = obj["geometry"]?.jsonObject?.get("coordinates")?.jsonArray ?: continue
            // GeoJSON puts longitude first.
            val lon = coords.getOrNull(0)?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
            val lat = coords.getOrNull(1)?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
            val dist = Geohash.distanceMeters(myLat, myLon, lat, lon)
            // The Photon URL sets no radius, so this distance check is what bounds results.
            if (dist > PHOTON_MAX_DIST_M) continue
            if (!seen.add(name.lowercase())) continue
            // `%2C` is an encoded comma between lat and lon.
            val url = "https://www.google.com/maps/search/?api=1&query=$lat%2C$lon"
            out.add(GuideEntry("$name · ${formatKm(dist)}", url) to dist)
        }

        out.sortedBy { it.second }
            .map { it.first }
            .take(MAX_VENUES)
    }.getOrDefault(emptyList())
}
