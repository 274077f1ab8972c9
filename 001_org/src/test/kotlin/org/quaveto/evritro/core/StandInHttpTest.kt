package org.quaveto.evritro.core

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

/** The HTTP helpers with the stand-in setting pointing at a small server on 127.0.0.1. */
class StandInHttpTest {
    private lateinit var server: HttpServer
    /**
     * CopyOnWriteArrayList is used because the server's handler threads append while the test
     * thread reads.
     */
    private val seen = CopyOnWriteArrayList<String>()
    private val agents = CopyOnWriteArrayList<String>()
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @BeforeTest
    fun start() {
        // Port 0 binds any free port, which base reads back from the bound address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val uri = ex.requestURI.toString()
            seen += "${ex.requestMethod} $uri"
            agents += ex.requestHeaders.getFirst("User-Agent").orEmpty()
            val path = ex.requestURI.path
            // Any path not matched below gets 100 bytes valued 0 to 99, so a size-limited read can
            // be compared with a prefix of that sequence.
            when {
                path == "/photon.komoot.io/api/" -> reply(ex, 200, PHOTON.encodeToByteArray())
                path == "/a.example/moved" -> {
                    ex.responseHeaders.add("Location", "https://b.example/here")
                    reply(ex, 302, ByteArray(0))
                }
                // Both the encoded and the raw form of the space are accepted, so the route does
                // not depend on how the helper encodes the search term.
                path == "/prehraj.to/hledej/velky%20film" || path == "/prehraj.to/hledej/velky film" ->
                    reply(ex, 200, SEARCH.encodeToByteArray())
                path == "/prehraj.to/velky-film/a1b2c3" -> reply(ex, 200, FILM.encodeToByteArray())
                path.startsWith("/missing.example/") -> reply(ex, 404, "nope".encodeToByteArray())
                else -> reply(ex, 200, ByteArray(100) { it.toByte() })
            }
        }
        server.start()
        // The property is set only after the server is listening and is cleared in stop, so it
        // lasts exactly one test.
        System.setProperty(StandIn.PROPERTY, base)
    }

    @AfterTest
    fun stop() {
        System.clearProperty(StandIn.PROPERTY)
        server.stop(0)
    }

    private fun reply(ex: com.sun.net.httpserver.HttpExchange, status: Int, body: ByteArray) {
        // A length of -1 tells HttpServer there is no body. The exchange is then closed directly
        // because no body stream gets written and closed.
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
    }

    @Test
    fun addressSearchReachesTheStandInWithHostQueryAndAgent() = runBlocking {
        val hits = searchAddresses("Masarykova", 49.2 to 16.6)
        assertEquals(listOf("Masarykova 5" to "Brno 60200"), hits.map { it.title to it.subtitle })
        val req = seen.single()
        // The host becomes the first path segment, and the bias point is sent as lat and lon.
        assertEquals(true, req.startsWith("GET /photon.komoot.io/api/?q=Masarykova&limit=8&lat=49.2&lon=16.6"), req)
        // The exact agent string is asserted, so any change to it must be made here too.
        assertEquals("EvriTro/1.0 (https://contact.example)", agents.single())
    }

    @Test
    fun bodyIsCutAtTheLimitAndTheFinalUrlIsTheNamedOne() = runBlocking {
        val page = httpGetPage("https://x.example/file?id=1", 10)!!
        // A limit of 10 keeps only the first 10 of the 100 bytes. finalUrl stays the named outside
        // URL, not the loopback one.
        assertContentEquals(ByteArray(10) { it.toByte() }, page.bytes)
        assertEquals("https://x.example/file?id=1", page.finalUrl)
        assertEquals("GET /x.example/file?id=1", seen.single())
    }

    @Test
    fun aRedirectToAnotherNamedHostStaysOnTheStandIn() = runBlocking {
        val page = httpGetPage("https://a.example/moved", 1000)!!
        assertEquals("https://b.example/here", page.finalUrl)
        assertEquals(listOf("GET /a.example/moved", "GET /b.example/here"), seen.toList())
    }

    @Test
    fun anErrorStatusGivesNull() = runBlocking {
        // The 404 body nope is discarded, and the call returns null instead.
        assertNull(httpGetBytes("https://missing.example/x", 1000))
    }

    @Test
    fun loopbackUrlsAreSentAsTheyAre() = runBlocking {
        assertEquals(100, httpGetBytes("$base/plain", 1000)?.size)
        assertEquals("GET /plain", seen.single())
    }

    @Test
    fun requestsOfHttpRequestGoToTheStandInToo() = runBlocking {
        val r = httpRequest("https://api.example/session", "POST", mapOf("X-A" to "1"), "{}".encodeToByteArray(), 50)!!
        assertEquals(200, r.status)
        // The limit of 50 cuts the 100-byte catch-all reply.
        assertEquals(50, r.bytes.size)
        assertEquals("POST /api.example/session", seen.single())
    }

    @Test
    fun filmSearchAndStreamComeFromTheSitePages() = runBlocking {
        val hits = PrehrajTo.search("velky film")
        // The single hit has its entities decoded (&#253; and &amp;) and its relative href made
        // absolute on prehraj.to. The search link, the repeated href and the off-site link are all
        // left out.
        assertEquals(listOf(PrehrajToHit("Velký film & dvojka", "https://prehraj.to/velky-film/a1b2c3")), hits)
        // The &amp; inside the source src is decoded to & in the returned stream URL.
        assertEquals("https://cdn.example/v/a1b2c3.mp4?t=1&s=2", PrehrajTo.videoUrl(hits.single().url))
    }

    private companion object {
        const val SEARCH = """<html><a href="/hledej/x" title="Hledat">x</a>
            <a class="video" href="/velky-film/a1b2c3" title="Velk&#253; film &amp; dvojka">1</a>
            <a href="/velky-film/a1b2c3" title="again">2</a><a href="https://other.example/a/b" title="o">3</a></html>"""
        const val FILM = """<video><source src="https://cdn.example/v/a1b2c3.mp4?t=1&amp;s=2" type="video/mp4"></video>"""

        /**
         * Photon gives coordinates as longitude then latitude. The expected title joins street and
         * house number, and the subtitle joins postcode and city.
         */
        const val PHOTON = """{"features":[{"geometry":{"coordinates":[16.61,49.19]},
            "properties":{"street":"Masarykova","housenumber":"5","city":"Brno","postcode":"60200","district":"Brno"}}]}"""
    }
}
