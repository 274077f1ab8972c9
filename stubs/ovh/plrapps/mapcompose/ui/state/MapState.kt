// Stand-in for mapcompose (ovh.plrapps.mapcompose), which no registry here serves: the state of a
// tiled map (its layers, markers, paths, scale and scroll position), written from the project's
// calls. MapUI draws it; the functions in ovh.plrapps.mapcompose.api change it.
package ovh.plrapps.mapcompose.ui.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import ovh.plrapps.mapcompose.core.TileStreamProvider

/** Edge of a square tile in pixels at its own level. */
private const val TILE_SIZE = 256

/** Decoded tiles kept beyond the ones in view. */
private const val TILE_CACHE_MAX = 256

/**
 * A map [fullWidth] x [fullHeight] pixels at scale 1, cut into [levelCount] tile levels: level 0 is
 * the whole map in one tile, each further level doubles the tiles per side, the last is scale 1.
 * Positions are fractions of the map's width and height (0..1 from the top left corner).
 */
class MapState(levelCount: Int, fullWidth: Int, fullHeight: Int) {
    internal val maxLevel = levelCount - 1
    internal val fullWidth = fullWidth.toDouble()
    internal val fullHeight = fullHeight.toDouble()

    internal val layers = mutableStateListOf<TileStreamProvider>()
    internal val markers = mutableStateListOf<MapMarker>()
    internal val paths = mutableStateListOf<MapPath>()

    /** Screen pixels per map pixel at level [maxLevel]. */
    internal var scale by mutableStateOf(1.0)

    /** The map point shown at the centre of the view. */
    internal var centerX by mutableStateOf(0.5)
    internal var centerY by mutableStateOf(0.5)

    /** Size of the view; null until MapUI has been laid out. */
    internal var layoutSize by mutableStateOf<IntSize?>(null)

    /** Decoded tiles; filled by loads on other threads, which then count [tilesLoaded] up to redraw. */
    internal val tiles = ConcurrentHashMap<TileKey, ImageBitmap>()
    internal var tilesLoaded by mutableIntStateOf(0)
    private val loads = ConcurrentHashMap<TileKey, Job>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The tile level drawn at the current scale: the coarsest one at least as sharp as the view. */
    internal fun level(): Int = ceil(maxLevel + log2(scale)).toInt().coerceIn(0, maxLevel)

    /** Map pixels at level [maxLevel] covered by one tile of [level]. */
    internal fun tileSpan(level: Int): Double = TILE_SIZE * Math.pow(2.0, (maxLevel - level).toDouble())

    /** The tiles of every layer that cover a view of [size] at the current scale and scroll. */
    internal fun visibleTiles(size: IntSize): List<TileKey> {
        if (size.width <= 0 || size.height <= 0) return emptyList()
        val level = level()
        val span = tileSpan(level)
        val left = centerX * fullWidth - size.width / 2.0 / scale
        val top = centerY * fullHeight - size.height / 2.0 / scale
        val lastCol = ceil(fullWidth / span).toInt() - 1
        val lastRow = ceil(fullHeight / span).toInt() - 1
        val c0 = floor(left / span).toInt().coerceIn(0, lastCol)
        val c1 = floor((left + size.width / scale) / span).toInt().coerceIn(0, lastCol)
        val r0 = floor(top / span).toInt().coerceIn(0, lastRow)
        val r1 = floor((top + size.height / scale) / span).toInt().coerceIn(0, lastRow)
        return layers.indices.flatMap { layer ->
            (r0..r1).flatMap { row -> (c0..c1).map { col -> TileKey(layer, level, row, col) } }
        }
    }

    /**
     * Starts loading the [wanted] tiles not yet decoded, cancels loads no longer wanted, and drops
     * decoded tiles out of view once more than [TILE_CACHE_MAX] are kept.
     */
    internal fun requestTiles(wanted: List<TileKey>) {
        val set = wanted.toSet()
        loads.keys.filter { it !in set }.forEach { loads.remove(it)?.cancel() }
        if (tiles.size > TILE_CACHE_MAX) tiles.keys.filter { it !in set }.forEach { tiles.remove(it) }
        for (key in wanted) {
            if (tiles.containsKey(key) || loads.containsKey(key)) continue
            val provider = layers.getOrNull(key.layer) ?: continue
            // Started only once registered, so its own removal below can't come first.
            val job = scope.launch(start = CoroutineStart.LAZY) {
                try {
                    val bytes = provider.getTileStream(key.row, key.col, key.level)
                        ?.buffered()?.use { it.readByteArray() }
                    val image = bytes?.let {
                        runCatching { org.jetbrains.skia.Image.makeFromEncoded(it).toComposeImageBitmap() }.getOrNull()
                    }
                    if (image != null) {
                        tiles[key] = image
                        synchronized(tiles) { tilesLoaded++ }
                    }
                } finally {
                    loads.remove(key, coroutineContext[Job])
                }
            }
            loads[key] = job
            job.start()
        }
    }

    /** Stops the tile loads still running; the state is not used afterwards. */
    fun shutdown() {
        scope.cancel()
    }
}

internal data class TileKey(val layer: Int, val level: Int, val row: Int, val col: Int)

/** A composable pinned at ([x], [y]); [anchor] shifts it by fractions of its own size. */
internal class MapMarker(
    val id: String,
    x: Double,
    y: Double,
    val anchor: Offset,
    val content: @Composable () -> Unit,
) {
    var x by mutableStateOf(x)
    var y by mutableStateOf(y)
}

/** A line through [points] (map fractions), [width] wide. */
internal class MapPath(val id: String, val width: Dp, val color: Color, val points: List<Pair<Double, Double>>)
