/*
 * Turns coordinates into a geohash by repeatedly halving the longitude and latitude ranges in
 * turn, with five bits per base32 character, and decodeCenter replays the same halvings to find a
 * cell's center. neighbors uses that center plus one cell's width and height to re-encode the
 * surrounding 3×3 block. The distance functions compare cell centers using the haversine formula
 * on a sphere of radius 6371 km.
 */
package org.quaveto.evritro.core

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Geohash — kódování GPS do krátkého řetězce.
 * Precision 5 ≈ 4–5 km buňka, 7 ≈ 150 m.
 */
object Geohash {
    /**
     * A character's index in this alphabet is its 5-bit value, so encode and decode must share it.
     */
    private const val B32 = "0123456789bcdefghjkmnpqrstuvwxyz"

    fun encode(lat: Double, lng: Double, precision: Int = 6): String {
        var latMin = -90.0; var latMax = 90.0
        var lngMin = -180.0; var lngMax = 180.0
        val sb = StringBuilder()
        // Longitude takes the first bit (even starts true), and bit counts 4 down to 0 inside the
        // current character; for lng 10 the first midpoint is 0, so bit 4 is set.
        var bit = 0; var ch = 0; var even = true
        while (sb.length < precision) {
            if (even) {
                val mid = (lngMin + lngMax) / 2
                if (lng >= mid) { ch = ch or (1 shl (4 - bit)); lngMin = mid } else lngMax = mid
            } else {
                val mid = (latMin + latMax) / 2
                if (lat >= mid) { ch = ch or (1 shl (4 - bit)); latMin = mid } else latMax = mid
            }
            even = !even
            // After the fifth bit the character is appended and the accumulator resets.
            if (bit < 4) bit++ else { sb.append(B32[ch]); bit = 0; ch = 0 }
        }
        return sb.toString()
    }

    /** Střed geohash buňky → (lat, lng). */
    fun decodeCenter(geohash: String): Pair<Double, Double> {
        var latMin = -90.0; var latMax = 90.0
        var lngMin = -180.0; var lngMax = 180.0
        var even = true
        for (c in geohash) {
            val cd = B32.indexOf(c)
            // Characters outside the alphabet are skipped, so such input decodes like a shorter
            // hash.
            if (cd < 0) continue
            for (i in 4 downTo 0) {
                val b = (cd shr i) and 1
                if (even) {
                    val m = (lngMin + lngMax) / 2
                    if (b == 1) lngMin = m else lngMax = m
                } else {
                    val m = (latMin + latMax) / 2
                    if (b == 1) latMin = m else latMax = m
                }
                even = !even
            }
        }
        return (latMin + latMax) / 2 to (lngMin + lngMax) / 2
    }

    /**
     * Geohash buňky + jejích 8 okolních (3×3), ve stejné délce — aby na hraně
     * buňky nikdo nevypadl.
     */
    fun neighbors(geohash: String): List<String> {
        val bits = geohash.length * 5
        // With an odd bit count longitude gets the extra halving; length 5 gives 25 bits, so
        // latitude has 12 halvings (180/4096 ≈ 0.044°) and longitude 13 (360/8192 ≈ 0.044°).
        val latStep = 180.0 / (1 shl (bits / 2))   // lat halves geohash_len*2.5 times…
        val lngStep = 360.0 / (1 shl ((bits + 1) / 2))
        val (lat, lng) = decodeCenter(geohash)
        // The set drops the center cell when it comes out again at dLat = dLng = 0, and keeps
        // insertion order.
        val out = LinkedHashSet<String>()
        out.add(geohash)   // vlastní buňka první
        for (dLat in -1..1) for (dLng in -1..1) {
            val n = encode(lat + dLat * latStep, lng + dLng * lngStep, geohash.length)
            out.add(n)
        }
        return out.toList()
    }

    /** Vzdálenost mezi dvěma geohash buňkami v kilometrech (přesnost dle délky hashů). */
    fun distanceKm(a: String, b: String): Double {
        val (la1, ln1) = decodeCenter(a); val (la2, ln2) = decodeCenter(b)
        return haversineKm(la1, ln1, la2, ln2)
    }

    /** Vzdálenost aktuální GPS od středu geohash buňky v kilometrech. */
    fun distanceKm(lat: Double, lng: Double, geohash: String): Double {
        val (la2, ln2) = decodeCenter(geohash)
        return haversineKm(lat, lng, la2, ln2)
    }

    /** Vzdálenost dvou bodů v METRECH. */
    fun distanceMeters(la1: Double, ln1: Double, la2: Double, ln2: Double): Double =
        haversineKm(la1, ln1, la2, ln2) * 1000.0

    private fun haversineKm(la1: Double, ln1: Double, la2: Double, ln2: Double): Double {
        val r = 6371.0
        val dLat = rad(la2 - la1); val dLng = rad(ln2 - ln1)
        val h = sin(dLat / 2).pow(2) + cos(rad(la1)) * cos(rad(la2)) * sin(dLng / 2).pow(2)
        // Clamping to 1.0 keeps rounding error from pushing asin out of its domain.
        return 2 * r * asin(min(1.0, sqrt(h)))
    }

    private fun rad(deg: Double) = deg * PI / 180.0
}
