package org.quaveto.evritro.ui

// Key from the length plus hashes of bytes taken at the start, middle and end.
private const val EDGE_BYTES = 64

fun bytesCacheKey(bytes: ByteArray): String {
    val n = bytes.size
    var h1 = 1
    var h2 = 1
    var h3 = 1
    val edge = minOf(EDGE_BYTES, n)
    // For 100 bytes, edge is 64 and mid is 18, so the middle hash covers indices 18 to 81.
    val mid = (n / 2 - edge / 2).coerceAtLeast(0)
    for (i in 0 until edge) {
        h1 = h1 * 31 + bytes[i]
        h2 = h2 * 31 + bytes[(mid + i).coerceAtMost(n - 1)]
        h3 = h3 * 31 + bytes[(n - 1 - i)]
    }
    return "ps:$n:$h1:$h2:$h3"
}
