// Stand-in for mapcompose (ovh.plrapps.mapcompose), which no registry here serves: the view of a
// MapState. It draws the tiles its layers' TileStreamProviders return for the area in view at the
// level matching the scale, then the paths, then the markers; dragging pans, the mouse wheel zooms.
package ovh.plrapps.mapcompose.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.distinctUntilChanged
import ovh.plrapps.mapcompose.ui.state.MapState

/** Scale change per mouse wheel notch. */
private const val WHEEL_ZOOM = 1.25

@Composable
fun MapUI(modifier: Modifier = Modifier, state: MapState) {
    LaunchedEffect(state) {
        snapshotFlow { state.layoutSize?.let { state.visibleTiles(it) } }
            .distinctUntilChanged()
            .collect { it?.let(state::requestTiles) }
    }
    // Copies, as the lists may change on another thread while they are laid out and drawn.
    val markers = state.markers.toList()
    Layout(
        content = {
            // One box per marker, so the measurables line up with the markers.
            markers.forEach { marker -> key(marker.id, marker) { Box { marker.content() } } }
        },
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { state.layoutSize = it }
            .pointerInput(state) {
                // Here, dragging is the only way to pan and the mouse wheel below is the only way
                // to zoom; there is no pinch gesture, unlike mapcompose, whose MapUI zooms by
                // pinching.
                detectDragGestures { change, drag ->
                    change.consume()
                    state.centerX -= drag.x / (state.fullWidth * state.scale)
                    state.centerY -= drag.y / (state.fullHeight * state.scale)
                }
            }
            .onPointerEvent(PointerEventType.Scroll) { event ->
                val notches = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                state.scale = (state.scale * WHEEL_ZOOM.pow(-notches.toDouble()))
                    .coerceIn(2.0.pow(-state.maxLevel), 1.0)
            }
            .drawBehind {
                // Read so that a newly loaded tile redraws the map.
                state.tilesLoaded
                val view = IntSize(size.width.toInt(), size.height.toInt())
                val left = state.centerX * state.fullWidth * state.scale - size.width / 2
                val top = state.centerY * state.fullHeight * state.scale - size.height / 2
                for (tile in state.visibleTiles(view)) {
                    val image = state.tiles[tile] ?: continue
                    val span = state.tileSpan(tile.level) * state.scale
                    drawImage(
                        image,
                        dstOffset = IntOffset((tile.col * span - left).roundToInt(), (tile.row * span - top).roundToInt()),
                        dstSize = IntSize(
                            ((tile.col + 1) * span - left).roundToInt() - (tile.col * span - left).roundToInt(),
                            ((tile.row + 1) * span - top).roundToInt() - (tile.row * span - top).roundToInt(),
                        ),
                    )
                }
                for (p in state.paths.toList()) {
                    if (p.points.size < 2) continue
                    val line = Path()
                    p.points.forEachIndexed { i, (x, y) ->
                        val px = (x * state.fullWidth * state.scale - left).toFloat()
                        val py = (y * state.fullHeight * state.scale - top).toFloat()
                        if (i == 0) line.moveTo(px, py) else line.lineTo(px, py)
                    }
                    drawPath(line, p.color, style = Stroke(p.width.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
            },
    ) { measurables, constraints ->
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else constraints.minHeight
        val placeables = measurables.map { it.measure(Constraints()) }
        layout(width, height) {
            val left = state.centerX * state.fullWidth * state.scale - width / 2.0
            val top = state.centerY * state.fullHeight * state.scale - height / 2.0
            placeables.forEachIndexed { i, placeable ->
                val marker = markers[i]
                val x = marker.x * state.fullWidth * state.scale - left + marker.anchor.x * placeable.width
                val y = marker.y * state.fullHeight * state.scale - top + marker.anchor.y * placeable.height
                placeable.place(x.roundToInt(), y.roundToInt())
            }
        }
    }
}
