/*
 * Stand-in (not the real services): one server on 127.0.0.1 for the outside hosts the app calls
 * through the stand-in setting, which sends `https://<host>/<path>` here as `/<host>/<path>`.
 * The first path segment picks the handler:
 * - billing-like hosts: server.example/paid (no certificate: unpaid), roles.example/cert (none:
 *   refused), certs.example lists (empty), app-backend.example referral (nothing earned) and taxi
 *   (not ok, not ready); app-backend.example/report keeps each posted report and answers 200;
 * - tile.openstreetmap.org: a plain placeholder tile with a visible edge;
 * - router.project-osrm.org: a route of straight segments through the requested points;
 * - photon.komoot.io, nominatim.openstreetmap.org, api.bigdatacloud.net: address search and
 *   reverse lookup over addresses.txt; ipinfo.io, ipapi.co, api.beacondb.net: its first line;
 * - Overpass interpreters: the venues of venues.txt matching the query's tags within its radius;
 * - prehraj.to: search and film pages over movies.txt;
 * - ares.gov.cz, api.statistics.sk (RPO): the company registries over companies.txt (ARES: 404 for
 *   an id not listed, RPO: an empty result);
 * - any other host: the pages of pages.txt with their og: tags (their images as placeholder tiles),
 *   404 for others.
 * The data files lie beside this file and are read from the working directory (the project root).
 *
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" org.quaveto.evritro.stubs.outside.OutsideStandInKt [port]
 * Point the app at it: -Devritro.standIn=http://127.0.0.1:<port>
 */
package org.quaveto.evritro.stubs.outside

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.util.Collections
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.quaveto.evritro.core.Geohash

const val DATA_DIR = "stubs/org/quaveto/evritro/stubs/outside"

class OutsideStandIn(port: Int = 0, private val dir: File = File(DATA_DIR)) {
    private class Reply(val type: String, val body: ByteArray, val status: Int = 200)

    private class Address(val lat: Double, val lon: Double, val street: String, val number: String, val city: String,
        val district: String, val postcode: String, val cc: String, val country: String)

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Paths asked so far, to tell that a lookup reached this server. */
    val asked: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The reports taken so far, in the order they came. */
    val reports: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    val port: Int get() = server.address.port

    private fun rows(name: String) =
        File(dir, name).readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }

    private val addresses = rows("addresses.txt").map {
        Address(it[0].toDouble(), it[1].toDouble(), it[2], it[3], it[4], it[5], it[6], it[7], it[8])
    }
    private val venues = rows("venues.txt")
    private val movies = rows("movies.txt")
    private val pages = rows("pages.txt")
    private val companies = rows("companies.txt")

    private val tile = ByteArrayOutputStream().also { out ->
        val img = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(0xECE8DC); fillRect(0, 0, 256, 256); color = Color(0xA09880); drawRect(0, 0, 255, 255) }
        ImageIO.write(img, "png", out)
    }.toByteArray()

    init {
        server.createContext("/") { ex ->
            asked += ex.requestURI.toString()
            println("outside stand-in: ${ex.requestMethod} ${ex.requestURI}")
            val host = ex.requestURI.rawPath.split('/').getOrElse(1) { "" }
            val path = ex.requestURI.rawPath.removePrefix("/$host")
            val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val r = answer(ex, host, path, q) ?: Reply(TEXT, "not found".toByteArray(), 404)
            ex.responseHeaders.add("Content-Type", r.type)
            ex.sendResponseHeaders(r.status, if (r.body.isEmpty()) -1 else r.body.size.toLong())
            ex.responseBody.use { it.write(r.body) }
        }
    }

    private fun answer(ex: HttpExchange, host: String, path: String, q: Map<String, String>): Reply? = when {
        host in listOf("server.example", "roles.example", "certs.example") -> Reply(TEXT, ByteArray(0))
        host == "app-backend.example" -> backend(ex, path)
        host == "tile.openstreetmap.org" -> Reply(PNG, tile)
        host == "router.project-osrm.org" -> route(path)
        host == "photon.komoot.io" -> search(q)
        host == "nominatim.openstreetmap.org" -> nearest(q["lat"], q["lon"])?.let { a ->
            json { putJsonObject("address") { put("road", a.street); put("house_number", a.number); put("city", a.city); put("country_code", a.cc) } }
        }
        host == "api.bigdatacloud.net" -> nearest(q["latitude"], q["longitude"])?.let { a ->
            json { put("city", a.city); put("countryName", a.country) }
        }
        // One reply in the three forms read: ipinfo's "loc", ipapi's latitude/longitude, and beaconDB's
        // location marked as a guess from the IP ("fallback").
        host in listOf("ipinfo.io", "ipapi.co", "api.beacondb.net") -> addresses.first().let { a ->
            json {
                put("loc", "${a.lat},${a.lon}"); put("city", a.city); put("latitude", a.lat); put("longitude", a.lon)
                putJsonObject("location") { put("lat", a.lat); put("lng", a.lon) }; put("fallback", "ipf")
            }
        }
        "overpass" in host -> overpass(q["data"].orEmpty())
        host == "prehraj.to" -> movie(URLDecoder.decode(path, "UTF-8"))
        host == "ares.gov.cz" -> companies.firstOrNull { it[0] == "CZ" && path == "/ekonomicke-subjekty-v-be/rest/ekonomicke-subjekty/${it[1]}" }
            ?.let { c -> json { put("ico", c[1]); put("obchodniJmeno", c[2]) } }
        host == "api.statistics.sk" && path == "/rpo/v1/search" -> json {
            putJsonArray("results") {
                companies.filter { it[0] == "SK" && it[1] == q["identifier"] }.forEach { c ->
                    addJsonObject {
                        putJsonArray("identifiers") { addJsonObject { put("value", c[1]) } }
                        putJsonArray("fullNames") { addJsonObject { put("value", c[2]) } }
                    }
                }
            }
        }
        else -> page("$host$path" + (ex.requestURI.rawQuery?.let { "?$it" } ?: ""))
    }

    private fun backend(ex: HttpExchange, path: String): Reply? = when {
        path == "/report" -> {
            val report = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrNull()
                ?.takeIf { r -> listOf("node", "sig").all { !r[it]?.jsonPrimitive?.content.isNullOrBlank() } }
            if (ex.requestMethod != "POST" || report == null) Reply(TEXT, ByteArray(0), 400)
            else Reply(TEXT, ByteArray(0)).also {
                reports += report
                println("outside stand-in: report kept: ${report["subject"]?.jsonPrimitive?.content}")
            }
        }
        path == "/referral" -> json { put("code", ""); putJsonArray("devices") {}; putJsonArray("hits") {}; put("total", 0); put("paid", 0); put("unpaid", 0) }
        path.startsWith("/taxi/") -> json { put("ok", false); put("ready", false) }
        else -> null
    }

    /** `/route/v1/driving/lng,lat;lng,lat`: the points themselves, joined by straight segments. */
    private fun route(path: String): Reply = json {
        putJsonArray("routes") {
            addJsonObject {
                putJsonObject("geometry") {
                    put("type", "LineString")
                    putJsonArray("coordinates") {
                        path.substringAfterLast('/').split(';').forEach { p -> addJsonArray { p.split(',').forEach { add(it.toDouble()) } } }
                    }
                }
            }
        }
    }

    private fun search(q: Map<String, String>): Reply {
        val words = plain(q["q"].orEmpty()).split(' ', ',').filter { it.isNotBlank() }
        val near = q["lat"]?.toDoubleOrNull()?.let { it to (q["lon"]?.toDoubleOrNull() ?: 0.0) }
        val hits = addresses.filter { a -> words.all { it in plain("${a.street} ${a.number} ${a.city} ${a.district} ${a.postcode}") } }
            .sortedBy { a -> near?.let { Geohash.distanceMeters(it.first, it.second, a.lat, a.lon) } ?: 0.0 }
            .take(q["limit"]?.toIntOrNull() ?: 8)
        return json {
            putJsonArray("features") {
                hits.forEach { a ->
                    addJsonObject {
                        putJsonObject("geometry") { putJsonArray("coordinates") { add(a.lon); add(a.lat) } }
                        putJsonObject("properties") {
                            put("street", a.street); put("housenumber", a.number); put("city", a.city)
                            put("district", a.district); put("postcode", a.postcode); put("country", a.country)
                        }
                    }
                }
            }
        }
    }

    private fun nearest(lat: String?, lon: String?): Address? {
        val la = lat?.toDoubleOrNull() ?: return null
        val lo = lon?.toDoubleOrNull() ?: return null
        return addresses.minByOrNull { Geohash.distanceMeters(la, lo, it.lat, it.lon) }
    }

    /** The `["key"="value"]` / `["key"~"regex"]` selectors and the `around:radius,lat,lon` of an Overpass query. */
    private fun overpass(query: String): Reply {
        val sels = Regex("""\["([^"]+)"([=~])"([^"]+)"]""").findAll(query).map { it.destructured }.toList()
        val (r, lat, lon) = Regex("""around:([\d.]+),([-\d.]+),([-\d.]+)""").find(query)?.destructured ?: return json { putJsonArray("elements") {} }
        val found = venues.filter { v ->
            val (k, value) = v[2].split('=', limit = 2)
            Geohash.distanceMeters(lat.toDouble(), lon.toDouble(), v[0].toDouble(), v[1].toDouble()) <= r.toDouble() &&
                sels.any { (sk, op, sv) -> sk == k && if (op == "=") sv == value else Regex(sv).containsMatchIn(value) }
        }
        return json {
            putJsonArray("elements") {
                found.forEachIndexed { i, v ->
                    addJsonObject {
                        put("type", "node"); put("id", i + 1); put("lat", v[0].toDouble()); put("lon", v[1].toDouble())
                        putJsonObject("tags") {
                            put(v[2].substringBefore('='), v[2].substringAfter('=')); put("name", v[3])
                            v.getOrNull(4)?.takeIf { it.isNotBlank() }?.let { put("website", it) }
                        }
                    }
                }
            }
        }
    }

    /** `/hledej/<q>`: links to the catalogue's films whose titles hold every word; `/<slug>/<id>`: the film page. */
    private fun movie(path: String): Reply? {
        val html = if (path.startsWith("/hledej/")) {
            val words = plain(path.removePrefix("/hledej/")).split(' ').filter { it.isNotBlank() }
            movies.filter { m -> words.isNotEmpty() && words.all { it in plain(m[2]) } }
                .joinToString("\n") { m -> """<a href="/${m[1]}/${m[0]}" title="${m[2]}">${m[2]}</a>""" }
        } else {
            val m = movies.firstOrNull { path.trimEnd('/') == "/${it[1]}/${it[0]}" } ?: return null
            """<title>${m[2]}</title><video controls><source src="${m[3]}" type="video/mp4"></video>"""
        }
        return Reply(HTML, "<html><body>$html</body></html>".toByteArray())
    }

    /** A page of pages.txt (asked by its address less the scheme) with its og: tags, or one of their images. */
    private fun page(address: String): Reply? {
        if (pages.any { it[3].substringAfter("://") == address }) return Reply(PNG, tile)
        val p = pages.firstOrNull { it[0].substringAfter("://") == address } ?: return null
        val meta = listOf("og:title" to p[1], "og:description" to p[2], "og:image" to p[3])
            .joinToString("") { (k, v) -> """<meta property="$k" content="$v">""" }
        return Reply(HTML, "<html><head><title>${p[1]}</title>$meta</head><body><p>${p[2]}</p></body></html>".toByteArray())
    }

    private fun json(build: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) =
        Reply("application/json", buildJsonObject(build).toString().toByteArray())

    /** Lowercase without diacritics, so "namesti" finds "Náměstí". */
    private fun plain(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    fun start(): OutsideStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    private companion object {
        const val TEXT = "text/plain; charset=utf-8"
        const val HTML = "text/html; charset=utf-8"
        const val PNG = "image/png"
    }
}

fun main(args: Array<String>) {
    val s = OutsideStandIn(args.firstOrNull()?.toIntOrNull() ?: 0).start()
    println("outside stand-in on http://127.0.0.1:${s.port} (run with -Devritro.standIn=http://127.0.0.1:${s.port})")
}
