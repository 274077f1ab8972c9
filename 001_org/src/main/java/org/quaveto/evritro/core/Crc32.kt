package org.quaveto.evritro.core

/**Standard CRC-32 (ISO 3309, same as zlib/PNG) over a byte span, table-driven
 *and dependency-free.*/
object Crc32 {

    private const val POLY = 0xEDB88320.toInt()

    private val table = IntArray(256) { i ->
        var c = i
        // Reflected polynomial, one bit per round: after eight rounds the entry holds the CRC step
        // for byte value i.
        repeat(8) { c = if ((c and 1) != 0) POLY xor (c ushr 1) else c ushr 1 }
        c
    }

    /**CRC-32 of the whole byte array.*/
    fun compute(bytes: ByteArray): Int = update(bytes, 0, bytes.size)

    /**CRC-32 of the half-open span [from, until) - lets a caller checksum the
     *payload inside a larger frame without copying it out first.*/
    fun update(bytes: ByteArray, from: Int, until: Int): Int {
        // All-ones start and final inversion are standard CRC-32 conditioning; an empty span (from
        // >= until) returns 0.
        var c = -1
        for (i in from until until) c = table[(c xor bytes[i].toInt()) and 0xff] xor (c ushr 8)
        return c.inv()
    }
}
