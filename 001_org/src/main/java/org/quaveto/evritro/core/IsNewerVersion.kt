/*
 * Compares dot-separated versions numerically, part by part, treating missing parts as zero;
 * returns true only when other is strictly newer.
 */
package org.quaveto.evritro.core

/**
 * Сравнение версий: true, если [other] новее [mine].
 */
fun isNewerVersion(other: String?, mine: String): Boolean {
    if (other == null) return false
    val a = other.split(".").mapNotNull { it.toIntOrNull() }
    val b = mine.split(".").mapNotNull { it.toIntOrNull() }
    val n = maxOf(a.size, b.size)
    for (i in 0 until n) {
        // With zero padding, "1.2" against "1.2.0" compares equal and yields false.
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}
