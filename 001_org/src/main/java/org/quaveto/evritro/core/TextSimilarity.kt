package org.quaveto.evritro.core

/**
 * Cheap fuzzy similarity: Dice coefficient over character bigrams, case-insensitive and ignoring
 * whitespace. Returns a value between 0 and 1.
 */
fun textSimilarity(a: String, b: String): Float {
    val ga = bigrams(a)
    val gb = bigrams(b)
    if (ga.isEmpty() || gb.isEmpty()) {
        // Too short for bigrams: fall back to a trimmed, case-insensitive exact match.
        return if (a.trim().equals(b.trim(), ignoreCase = true) && a.isNotBlank()) 1f else 0f
    }
    val counts = HashMap<Int, Int>(ga.size)
    for (g in ga) counts[g] = (counts[g] ?: 0) + 1
    var common = 0
    for (g in gb) {
        val c = counts[g] ?: 0
        // Each match consumes one count, so a repeated bigram is credited only min(countA, countB)
        // times: "aaa" vs "aa" gives common 1, score 2*1/3 ≈ 0.67.
        if (c > 0) { counts[g] = c - 1; common++ }
    }
    return 2f * common / (ga.size + gb.size)
}

private fun bigrams(s: String): IntArray {
    // Whitespace is dropped before pairing, so "a b" and "ab" share one bigram.
    val t = s.lowercase().filter { !it.isWhitespace() }
    if (t.length < 2) return IntArray(0)
    val out = IntArray(t.length - 1)
    for (i in 0 until t.length - 1) out[i] = t[i].code * 1031 + t[i + 1].code
    return out
}
