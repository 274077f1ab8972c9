// Stand-in for mapcompose (ovh.plrapps.mapcompose), which no registry here serves: the calls the
// project makes on a MapState to add its tile layer, markers and paths, and to scale and scroll it.
package ovh.plrapps.mapcompose.api

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import ovh.plrapps.mapcompose.core.TileStreamProvider
import ovh.plrapps.mapcompose.ui.state.MapMarker
import ovh.plrapps.mapcompose.ui.state.MapPath
import ovh.plrapps.mapcompose.ui.state.MapState

/** Adds a tile layer drawn above the layers added before it. */
fun MapState.addLayer(tileStreamProvider: TileStreamProvider) {
    layers.add(tileStreamProvider)
}

/**
 * Pins [content] at ([x], [y]), fractions of the map's width and height. [anchor] moves it by
 * fractions of its own size: (-0.5, -0.5) centres it on the point, (-0.5, -1) stands it on the
 * point. A marker with the same [id] is replaced.
 */
fun MapState.addMarker(id: String, x: Double, y: Double, anchor: Offset, content: @Composable () -> Unit) {
    val marker = MapMarker(id, x, y, anchor, content)
    val at = markers.indexOfFirst { it.id == id }
    if (at >= 0) markers[at] = marker else markers.add(marker)
}

fun MapState.hasMarker(id: String): Boolean = markers.any { it.id == id }

fun MapState.removeMarker(id: String): Boolean = markers.removeAll { it.id == id }

fun MapState.moveMarker(id: String, x: Double, y: Double) {
    markers.firstOrNull { it.id == id }?.let {
        it.x = x
        it.y = y
    }
}

/** Collects the points of a path, each (x, y) in fractions of the map's width and height. */
class PathPoints internal constructor() {
    internal val points = ArrayList<Pair<Double, Double>>()

    fun addPoints(points: List<Pair<Double, Double>>) {
        this.points.addAll(points)
    }
}

/** Draws a line [width] wide in [color] through the points [build] adds; replaces a path of the same [id]. */
fun MapState.addPath(id: String, width: Dp, color: Color, build: PathPoints.() -> Unit) {
    val path = MapPath(id, width, color, PathPoints().apply(build).points.toList())
    val at = paths.indexOfFirst { it.id == id }
    if (at >= 0) paths[at] = path else paths.add(path)
}

fun MapState.hasPath(id: String): Boolean = paths.any { it.id == id }

fun MapState.removePath(id: String) {
    paths.removeAll { it.id == id }
}

/** Sets the screen pixels shown per map pixel at the finest level (1.0 shows the finest tiles 1:1). */
fun MapState.setScale(scale: Double) {
    this.scale = scale
}

/** Scrolls at once so that ([x], [y]), fractions of the map's width and height, is at the view's centre. */
fun MapState.snapScrollTo(x: Double, y: Double) {
    centerX = x
    centerY = y
}

/** The size of the map's view, waiting for its first layout. */
suspend fun MapState.getLayoutSize(): IntSize = snapshotFlow { layoutSize }.filterNotNull().first()
