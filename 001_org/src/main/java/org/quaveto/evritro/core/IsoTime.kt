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

/** The pieces [isoUtcToMillis] reads an ISO-8601 UTC time with. */
object IsoTime {
    /**
     * `2024-03-05T14:07:09Z`, optionally with a fraction of a second (`…09.123456Z`); the groups
     * are year, month, day, hour, minute, second and the fraction digits (empty when absent).
     */
    val RE = Regex("""(\d{4})-(\d{2})-(\d{2})[Tt](\d{2}):(\d{2}):(\d{2})(?:\.(\d+))?[Zz]""")

    /** Days from 1970-01-01 to the given proleptic Gregorian date (negative before it). */
    fun daysFromCivil(y: Int, m: Int, d: Int): Long {
        // Years counted from March, so the leap day ends a year.
        val yy = (if (m <= 2) y - 1 else y).toLong()
        val era = Math.floorDiv(yy, 400L)
        val yoe = yy - era * 400
        val mp = (m + 9) % 12
        val doy = (153 * mp + 2) / 5 + d - 1
        val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
        return era * 146097 + doe - 719468
    }
}
