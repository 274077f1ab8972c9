/*
 * Draws an OpenStreetMap view with markers for the user, pickup, destination and an optional live
 * driver, plus a green leg to the pickup and a blue leg from pickup to destination. Points are
 * (latitude, longitude) pairs, and WebMercator projects them onto the single MapState that both
 * effects share. The first effect fits the view, prefetches tiles and draws routes from osrmRoute,
 * using straight lines when no route comes back. While a driver is present, the second effect owns
 * the PATH_TO_PICKUP path. Each effect removes a path before it adds that path again.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.log2
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.TileCache
import org.quaveto.evritro.core.WebMercator
import org.quaveto.evritro.core.osrmRoute
import ovh.plrapps.mapcompose.api.addLayer
import ovh.plrapps.mapcompose.api.addMarker
import ovh.plrapps.mapcompose.api.addPath
import ovh.plrapps.mapcompose.api.getLayoutSize
import ovh.plrapps.mapcompose.api.hasMarker
import ovh.plrapps.mapcompose.api.hasPath
import ovh.plrapps.mapcompose.api.moveMarker
import ovh.plrapps.mapcompose.api.removeMarker
import ovh.plrapps.mapcompose.api.removePath
import ovh.plrapps.mapcompose.api.setScale
import ovh.plrapps.mapcompose.api.snapScrollTo
import ovh.plrapps.mapcompose.ui.MapUI
import ovh.plrapps.mapcompose.ui.state.MapState

/** Route colors: leg to the pickup green, pickup→destination blue. */
internal val ROUTE_GREEN = Color(0xFF00C853)
private val ROUTE_BLUE = Color(0xFF2979FF)
private const val ROUTE_WIDTH_DP = 5
private const val MARKER_ICON_DP = 32

private const val PATH_TO_PICKUP = "to-pickup"
private const val PATH_TO_DEST = "to-dest"
private const val MARKER_ME = "me"
private const val MARKER_PICKUP = "pickup"
private const val MARKER_DEST = "dest"
private const val MARKER_DRIVER = "driver"
/**
 * Lower bound on the fitted span, so that a single point or several identical points give a finite
 * scale instead of dividing by zero.
 */
private const val MIN_SPAN = 2e-5
/**
 * The span is multiplied by 1.4, so the points fill about 71% of the short side of the viewport,
 * and 0.2 of the span is left free on each side.
 */
private const val FIT_PADDING = 1.4
/**
 * A viewport of zero size gives a scale of 0, which is clamped up to this floor.
 */
private const val MIN_SCALE = 1e-4
private const val OSM_ATTRIBUTION = "© OpenStreetMap contributors"

@Suppress("LongMethod", "CognitiveComplexMethod")
@Composable
public fun OsmRouteMap(
    me: Pair<Double, Double>?,
    pickup: Pair<Double, Double>?,
    dest: Pair<Double, Double>?,
    modifier: Modifier = Modifier,
    onDriverKm: (Double) -> Unit = {},
    driver: Pair<Double, Double>? = null
) {
    // The provider is a singleton, so remember only keeps the same reference.
    val tiles = remember { OsmTileStreamProvider }
    // Setting levelCount to 19 matches the zoom range 0..18 that the fit code clamps to.
    val mapState = remember {
        MapState(levelCount = 19, fullWidth = WebMercator.FULL_PX, fullHeight = WebMercator.FULL_PX)
            .apply { addLayer(tiles) }
    }
    // Releases the map's resources when the composable leaves the composition.
    DisposableEffect(mapState) { onDispose { mapState.shutdown() } }

    // Reruns whenever a point changes or a driver appears or disappears; a run still in progress
    // is cancelled, including its route requests.
    LaunchedEffect(me, pickup, dest, driver == null) {
        println(
            "taxi map: me=${me != null} pickup=${pickup != null} dest=${dest != null}"
        )
        // Fit all known points into the short side of the viewport.
        listOfNotNull(me, pickup, dest).takeIf { it.isNotEmpty() }?.let { pts ->
            val size = mapState.getLayoutSize()
            val viewport = minOf(size.width, size.height).toDouble()
            // Longitude is the second element of a pair and gives x; latitude is the first and
            // gives y.
            val xs = pts.map { WebMercator.x(it.second) }
            val ys = pts.map { WebMercator.y(it.first) }
            // The larger of the two extents is used, so both axes fit into the square made by the
            // short side of the viewport.
            val span = maxOf(xs.max() - xs.min(), ys.max() - ys.min(), MIN_SPAN)
            // For example, if span × 1.4 × FULL_PX is twice the viewport, the scale is 0.5.
            val scale = (viewport / (span * FIT_PADDING * WebMercator.FULL_PX)).coerceIn(MIN_SCALE, 1.0)
            // Scale 1 maps to level 18. A scale of 0.5 gives ceil(17) = 17, and 0.3 gives
            // ceil(16.26) = 17, so a fractional level rounds up to the finer tiles.
            val level = ceil(18 + log2(scale)).toInt().coerceIn(0, 18)
            println(
                "taxi map: fit scale=$scale zoom=$level viewport=${size.width}x${size.height}"
            )
            mapState.setScale(scale)
            // Centers the view on the middle of the bounding box, not on the average of the
            // points.
            mapState.snapScrollTo((xs.min() + xs.max()) / 2, (ys.min() + ys.max()) / 2)
            // Prefetch the tiles around the fitted area at the fit zoom level.
            val pad = span * (FIT_PADDING - 1) / 2
            launch {
                // This runs as a child of the effect, so a rerun cancels a prefetch that is still
                // going.
                TileCache.prefetch(level, xs.min() - pad, xs.max() + pad, ys.min() - pad, ys.max() + pad)
            }
        }
        // Fetch both road routes concurrently; fall back to straight lines
        // when a route is unavailable.
        val greenRoute: Deferred<List<Pair<Double, Double>>?> =
            async {
                // The result is null when either endpoint is missing or when osrmRoute gives
                // nothing back.
                me?.let { m ->
                    pickup?.let { u -> osrmRoute(m.first, m.second, u.first, u.second) }
                }
            }
        val blueRoute: Deferred<List<Pair<Double, Double>>?> =
            async {
                pickup?.let { u ->
                    dest?.let { d -> osrmRoute(u.first, u.second, d.first, d.second) }
                }
            }
        me?.let {
            mapState.addMarker(
                MARKER_ME,
                WebMercator.x(it.second),
                WebMercator.y(it.first),
                Offset(-0.5f, -0.5f)
            ) {
                Box(Modifier.size(MARKER_ICON_DP.dp).background(Color.Blue, CircleShape))
            }
        }
        // Leg from me to the pickup; skipped when a live driver position draws it instead.
        if (driver == null && mapState.hasPath(PATH_TO_PICKUP)) mapState.removePath(PATH_TO_PICKUP)
        if (driver == null && me != null && pickup != null) {
            // Awaiting happens only inside this condition. If it is false, the green request still
            // runs, but nothing uses its result.
            val pts = greenRoute.await() ?: listOf(me, pickup)
            println("taxi map: green route ${pts.size} pts")
            // Report the length of the leg in kilometres.
            val meters =
                pts.zipWithNext { a, b ->
                    Geohash.distanceMeters(a.first, a.second, b.first, b.second)
                }.sum()
            onDriverKm(meters / 1000.0)
            mapState.addPath(PATH_TO_PICKUP, ROUTE_WIDTH_DP.dp, ROUTE_GREEN) {
                addPoints(pts.map { WebMercator.x(it.second) to WebMercator.y(it.first) })
            }
        }
        // The blue leg is removed before every redraw, so it disappears when pickup or dest
        // becomes null.
        if (mapState.hasPath(PATH_TO_DEST)) mapState.removePath(PATH_TO_DEST)
        if (pickup != null && dest != null) {
            val pts = blueRoute.await() ?: listOf(pickup, dest)
            println("taxi map: blue route ${pts.size} pts")
            mapState.addPath(PATH_TO_DEST, ROUTE_WIDTH_DP.dp, ROUTE_BLUE) {
                addPoints(pts.map { WebMercator.x(it.second) to WebMercator.y(it.first) })
            }
        }
        // Only the markers whose point is now null are removed here. The markers for points that
        // are present are added again below.
        if (me == null && mapState.hasMarker(MARKER_ME)) mapState.removeMarker(MARKER_ME)
        if (pickup == null && mapState.hasMarker(MARKER_PICKUP)) mapState.removeMarker(MARKER_PICKUP)
        if (dest == null && mapState.hasMarker(MARKER_DEST)) mapState.removeMarker(MARKER_DEST)
        // The pickup marker is centered on its point, the destination pin is anchored at its bottom.
        pickup?.let {
            mapState.addMarker(
                MARKER_PICKUP,
                WebMercator.x(it.second),
                WebMercator.y(it.first),
                Offset(-0.5f, -0.5f)
            ) {
                Box(Modifier.size(MARKER_ICON_DP.dp).background(ROUTE_GREEN, CircleShape))
            }
        }
        dest?.let {
            mapState.addMarker(
                MARKER_DEST,
                WebMercator.x(it.second),
                WebMercator.y(it.first),
                Offset(-0.5f, -1.0f)
            ) {
                Box(Modifier.size(MARKER_ICON_DP.dp).background(ROUTE_BLUE, CircleShape))
            }
        }
    }

    // Live driver position: a separate effect so driver updates do not redraw
    // the other routes and markers.
    LaunchedEffect(driver, pickup) {
        // When the driver goes away, the first effect also reruns because its key driver == null
        // changes, and it draws the green leg from me again.
        if (driver == null) {
            if (mapState.hasMarker(MARKER_DRIVER)) mapState.removeMarker(MARKER_DRIVER)
            return@LaunchedEffect
        }
        val dx = WebMercator.x(driver.second)
        val dy = WebMercator.y(driver.first)
        // Move the existing marker instead of recreating it.
        if (mapState.hasMarker(MARKER_DRIVER)) {
            mapState.moveMarker(MARKER_DRIVER, dx, dy)
        } else {
            mapState.addMarker(MARKER_DRIVER, dx, dy, Offset(-0.5f, -0.5f)) {
                Box(Modifier.size(MARKER_ICON_DP.dp).background(Color.Black, CircleShape))
            }
        }
        // Redraw the leg to the pickup from the live driver position.
        if (pickup == null) {
            if (mapState.hasPath(PATH_TO_PICKUP)) mapState.removePath(PATH_TO_PICKUP)
            return@LaunchedEffect
        }
        // A new route is requested for every driver position. A newer position cancels this
        // request, and if no route is returned, a straight line is used.
        val pts = osrmRoute(driver.first, driver.second, pickup.first, pickup.second)
            ?: listOf(driver, pickup)
        // The old leg is removed only after the request ends, so it stays visible while the route
        // is loading.
        if (mapState.hasPath(PATH_TO_PICKUP)) mapState.removePath(PATH_TO_PICKUP)
        mapState.addPath(PATH_TO_PICKUP, ROUTE_WIDTH_DP.dp, ROUTE_GREEN) {
            addPoints(pts.map { WebMercator.x(it.second) to WebMercator.y(it.first) })
        }
    }

    // Map with the OpenStreetMap attribution in the bottom-right corner.
    Box(modifier, contentAlignment = Alignment.TopStart) {
        MapUI(Modifier.fillMaxSize(), mapState)
        Text(
            OSM_ATTRIBUTION,
            Modifier
                .align(Alignment.BottomEnd)
                .background(Color.White.copy(alpha = 0.7f))
                .padding(horizontal = 4.dp, vertical = 2.dp),
            color = Color.Black,
            fontSize = 10.sp
        )
    }
}
