package org.quaveto.evritro.core

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.IpLocationProvider
import org.quaveto.evritro.stubs.outside.OutsideStandIn

/**
 * The app's own lookups of outside hosts, sent through the stand-in setting to the outside
 * stand-in on 127.0.0.1: addresses and places, the PC's location, routes and map tiles, city
 * guides, movies and link previews.
 */
class OutsideHostsTest {
    /** [body] with the setting pointing at the outside stand-in, and its own data dir (map tiles are kept there). */
    private fun outside(body: suspend () -> Unit) {
        val server = OutsideStandIn().start()
        val dir = Files.createTempDirectory("outside").toFile()
        val props = mapOf(StandIn.PROPERTY to "http://127.0.0.1:${server.port}", "evritro.dataDir" to dir.path)
        val before = props.mapValues { System.getProperty(it.key) }
        props.forEach { (k, v) -> System.setProperty(k, v) }
        try {
            runBlocking { body() }
        } finally {
            before.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
            server.stop()
            dir.deleteRecursively()
        }
    }

    @Test
    fun aRideIsPrefilledFromTheOwnPlaceAndItsDestinationIsFound() = outside {
        val here = IpLocationProvider().current()
        assertEquals(GeoPoint(50.087, 14.4208, approx = true), here)
        assertEquals("Staroměstské náměstí 12, Praha", pickupAddress(here!!.lat, here.lng))
        val to = searchAddresses("Národní 20", here.lat to here.lng).first()
        assertEquals(Triple("Národní 20", 50.0812, 14.4283), Triple(to.title, to.lat, to.lng))
        // The platform lookup of a place's name goes through the setting as well.
        assertEquals("Brno - Czechia", reverseGeocodePlace(49.19, 16.6))
    }

    @Test
    fun aRouteRunsThroughItsPointsOverMapTiles() = outside {
        assertEquals(listOf(50.08 to 14.42, 50.09 to 14.43), osrmRoute(50.08, 14.42, 50.09, 14.43))
        val tile = assertNotNull(TileCache.tile(15, 17700, 11100))
        assertEquals("PNG", tile.copyOfRange(1, 4).decodeToString())
    }

    @Test
    fun aCityGuideListsNearbyVenuesOfItsCategory() = outside {
        val url = assertNotNull(OsmGuides.queryUrl(GuideCategory.RESTAURANTS, 50.087, 14.42))
        val page = assertNotNull(httpGetPage(url, 1 shl 20))
        val names = OsmGuides.parse(page.bytes.decodeToString(), 50.087, 14.42).map { it.title.substringBefore(" · ") }
        assertEquals(listOf("Restaurace U Zlatého kola", "Jídelna Národní"), names)
    }

    @Test
    fun aMovieSearchListsFilmsWhosePagesNameTheirStream() = outside {
        val hits = PrehrajTo.search("návrat")
        assertEquals(listOf("https://prehraj.to/navrat-domu/f1a01", "https://prehraj.to/navrat-na-horu/f4d04"), hits.map { it.url })
        assertEquals("https://prehraj.to/stream/f1a01.mp4", PrehrajTo.videoUrl(hits.first().url))
    }

    @Test
    fun aLinkPreviewShowsThePagesTitleAndImage() = outside {
        val preview = assertNotNull(scrapeLinkPreview("https://www.csfd.cz/film/123/"))
        assertEquals("Návrat domů (2019)", preview.title)
        assertTrue(preview.image?.isNotEmpty() == true)
    }
}
