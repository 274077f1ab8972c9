package org.quaveto.evritro.core

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan

/**
 * Slippy-tile Web Mercator math for tiled map surfaces.
 */
object WebMercator {
    /** Highest (most zoomed-in) tile level; also [LEVEL_COUNT] - 1. */
    const val MAX_ZOOM = 18

    /** Number of tile levels: zoom 0..[MAX_ZOOM]. */
    const val LEVEL_COUNT = MAX_ZOOM + 1

    /** Square tile edge in pixels. */
    const val TILE_PX = 256

    /** World side in pixels at [MAX_ZOOM]; `2^MAX_ZOOM * TILE_PX`. */
    val FULL_PX = TILE_PX * Math.pow(2.0, MAX_ZOOM.toDouble()).toInt()

    /** Longitude -> normalized [0,1] Web Mercator x. */
    fun x(lng: Double): Double = (lng + 180.0) / 360.0

    /** Latitude -> normalized [0,1] Web Mercator y (0 = north edge). */
    fun y(lat: Double): Double {
        // Clamping keeps ln(tan + sec) finite, since it diverges at ±90°. This holds y close to
        // [0, 1].
        val rad = lat.coerceIn(-85.05, 85.05) * PI / 180.0
        // Example: lat 0 gives ln(1) = 0, so y = 0.5.
        return (1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0
    }
}
