/*
 * Serves map tiles and road routes from a local HTTP server, points the app at it through system
 * properties, and checks a screenshot of OsmRouteMap. The tiles must form a chessboard at the zoom
 * the map should fit. Markers must mark me, the pickup and the destination, and both road legs
 * must follow their bends rather than straight lines. Expected positions and tile colours are
 * recomputed from WebMercator with the same fit, and the wait ends only on one screenshot that
 * passes every check, after which the assertions name what failed.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Collections
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log2
import kotlin.test.Test
import kotlin.test.assertTrue
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.WebMercator

class OsmRouteMapTest {
    private val light = Color(0xFFD0D0D0)
    private val dark = Color(0xFF909090)

    /** Tiles alternate light and dark like a chessboard, so a pixel tells which tile is under it. */
    private fun tilePng(col: Int, row: Int): ByteArray {
        // Colour follows the parity of col + row, so neighbouring tiles always differ.
        val c = if ((col + row) % 2 == 0) light else dark
        val img = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = java.awt.Color(c.red, c.green, c.blue); fillRect(0, 0, 256, 256) }.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** Road routes bend off the straight line: the leg from [bendsNorth] northward, others southward. */
    private fun routeJson(path: String, bendsNorth: String): String {
        // The path after /driving/ holds lng,lat;lng,lat, the leg's start and end.
        val (from, to) = path.substringAfter("/driving/").split(';').map { p -> p.split(',').map { it.toDouble() } }
        // Only the leg starting at me bends north. From me (14.40, 50.08) to the pickup (14.44,
        // 50.08), the middle point becomes (14.42, 50.09). From the pickup to dest (14.48, 50.10),
        // it becomes (14.46, 50.08).
        val bend = if (path.substringAfter("/driving/").startsWith(bendsNorth)) 0.01 else -0.01
        val mid = listOf((from[0] + to[0]) / 2, (from[1] + to[1]) / 2 + bend)
        return """{"routes":[{"geometry":{"coordinates":[[${from[0]},${from[1]}],[${mid[0]},${mid[1]}],[${to[0]},${to[1]}]]}}]}"""
    }

    private fun PixelMap.near(x: Double, y: Double, c: Color): Boolean {
        val p = this[(x * width).toInt(), (y * height).toInt()]
        return abs(p.red - c.red) < 0.06f && abs(p.green - c.green) < 0.06f && abs(p.blue - c.blue) < 0.06f
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun showsMarkersAndRoadRoutesOverTheTiles() {
        val me = 50.08 to 14.40
        val pickup = 50.08 to 14.44
        val dest = 50.10 to 14.48
        // Records each zoom that tiles were asked for. It is a synchronized set because the
        // server's handler threads write to it while the test reads it.
        val tileZooms = Collections.synchronizedSet(HashSet<Int>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            val body = when {
                path.startsWith("/tile.openstreetmap.org/") -> {
                    // The last three path segments are z/col/row once the .png suffix is stripped.
                    val (z, col, row) = path.removeSuffix(".png").split('/').takeLast(3).map { it.toInt() }
                    tileZooms += z
                    tilePng(col, row)
                }
                path.startsWith("/router.project-osrm.org/") -> routeJson(path, "${me.second},${me.first};").toByteArray()
                else -> null
            }
            // Any other path gets 404 with length -1, meaning no body.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        // The property sends the app's tile and router requests to this server. A fresh data
        // directory keeps tiles cached by earlier runs out of the test.
        System.setProperty(StandIn.PROPERTY, "http://127.0.0.1:${server.address.port}")
        System.setProperty("evritro.dataDir", Files.createTempDirectory("osm-map").toString())
        try {
            runComposeUiTest {
                var km = 0.0
                // onDriverKm reports the road length of the leg to the pickup.
                setContent { OsmRouteMap(me, pickup, dest, Modifier.size(400.dp, 400.dp), onDriverKm = { km = it }) }

                // The map fits the points: their centre in the middle, the widest span 1/1.4 of the view.
                val xs = listOf(me, pickup, dest).map { WebMercator.x(it.second) }
                val ys = listOf(me, pickup, dest).map { WebMercator.y(it.first) }
                // The span comes from the x range alone, which is the widest here. The three
                // points span 0.08° of longitude but only 0.02° of latitude.
                val span = xs.max() - xs.min()
                val cx = (xs.min() + xs.max()) / 2
                val cy = (ys.min() + ys.max()) / 2
                // Maps a longitude to a fraction of the view's width, with the centre at 0.5 and
                // the span filling 1/1.4 of it. sy does the same for latitude.
                fun sx(lng: Double) = 0.5 + (WebMercator.x(lng) - cx) / span / 1.4
                fun sy(lat: Double) = 0.5 + (WebMercator.y(lat) - cy) / span / 1.4
                // The view's 400 dp in pixels over the fitted span in pixels of a zoom-0 tile.
                val zoom = ceil(log2(400 * density.density / (span * 1.4 * WebMercator.TILE_PX))).toInt()
                fun tileAt(x: Double, y: Double): Color {
                    val n = 1 shl zoom
                    // Inverts sx to a world x, then scales it by 2^zoom to get the tile column
                    // under that screen fraction; the row is found the same way.
                    val col = floor((cx + (x - 0.5) * span * 1.4) * n).toInt()
                    val row = floor((cy + (y - 0.5) * span * 1.4) * n).toInt()
                    return if ((col + row) % 2 == 0) light else dark
                }
                val meColor = Color.Blue
                // Route colours the test expects: green for the leg to the pickup, blue for the
                // leg to the destination.
                val green = Color(0xFF00C853)
                val blue = Color(0xFF2979FF)
                // Bend points of the two road routes the stand-in router answered.
                val greenBend = sx(14.42) to sy(50.09)
                val blueBend = sx(14.46) to sy(50.08)

                fun shot() = onRoot().captureToImage().toPixelMap()
                // The destination marker is sampled 16 dp (16/400 of the view) above the point,
                // where blue is expected. The point 14.42, 50.08 lies on the straight line from me
                // to the pickup and must show plain tile.
                waitUntil(timeoutMillis = 30_000) {
                    val s = shot()
                    s.near(0.1, 0.1, tileAt(0.1, 0.1)) && s.near(0.1, 0.9, tileAt(0.1, 0.9)) && s.near(0.9, 0.15, tileAt(0.9, 0.15)) &&
                        s.near(greenBend.first, greenBend.second, green) && s.near(blueBend.first, blueBend.second, blue) &&
                        s.near(sx(dest.second), sy(dest.first) - 16.0 / 400, blue) &&
                        s.near(sx(14.42), sy(50.08), tileAt(sx(14.42), sy(50.08))) && km in 3.4..3.8
                }
                val s = shot()
                // The fitted zoom must be among those the server was asked for.
                assertTrue(zoom in tileZooms, "tiles are asked at the fitted zoom $zoom: $tileZooms")
                assertTrue(s.near(sx(me.second), sy(me.first), meColor), "my position")
                assertTrue(s.near(sx(pickup.second), sy(pickup.first), green), "the pickup")
                assertTrue(s.near(0.1, 0.1, tileAt(0.1, 0.1)), "tile top left")
                // The straight line between me and the pickup is not drawn, the road is.
                assertTrue(s.near(sx(14.42), sy(50.08), tileAt(sx(14.42), sy(50.08))), "no straight leg")
                // Road length of the green leg, longer than the straight 2.86 km.
                assertTrue(km in 3.4..3.8, "km to pickup $km")
            }
        } finally {
            // Both properties are cleared and the server stopped even when the test fails, so
            // later tests do not inherit them.
            System.clearProperty(StandIn.PROPERTY)
            System.clearProperty("evritro.dataDir")
            server.stop(0)
        }
    }
}
