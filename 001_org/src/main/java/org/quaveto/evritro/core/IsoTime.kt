package org.quaveto.evritro.core

/** Převede ISO UTC čas na milisekundy; zlomek sekundy se zkrátí na ms. */
fun isoUtcToMillis(iso: String): Long {
    val m = IsoTime.RE.matchEntire(iso.trim()) ?: throw IllegalArgumentException("není ISO UTC čas: $iso")
    val (y, mo, d, h, mi, s, frac) = m.destructured
    val days = IsoTime.daysFromCivil(y.toInt(), mo.toInt(), d.toInt())
    // Fraction is right-padded, then cut to three digits: "5" gives 500 ms, "123456" gives 123.
    val millis = frac.padEnd(3, '0').take(3).toLong()
    return ((days * 24 + h.toLong()) * 60 + mi.toLong()) * 60_000L + s.toLong() * 1000L + millis
}
