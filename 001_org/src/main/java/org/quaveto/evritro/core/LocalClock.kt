package org.quaveto.evritro.core

/**
 * Local-time formatting and parsing of wall-clock times. Epoch millis are shown in the device's
 * local time zone.
 */
private const val MINUTE_MS = 60_000L
private const val HOUR_MS = 3_600_000L
private const val DAY_MS = 86_400_000L
const val LOCAL_DAY_MS = DAY_MS
private const val PAST_TOLERANCE_MS = 60 * MINUTE_MS

/**
 * Keeps the result in [0, m) for negative values, where plain % goes negative:
 * (-1).floorMod(86_400_000) is 86_399_999.
 */
private fun Long.floorMod(m: Long): Long = ((this % m) + m) % m

/** "HH:MM" for an epoch instant in local time. */
fun formatLocalClock(ts: Long): String {
    val local = ts + localTimeZoneOffsetMs(ts)
    // Local milliseconds into the day, in whole minutes. For example, 13:07 local gives 787
    // minutes, so hh 13 and mm 7.
    val minutesOfDay = local.floorMod(DAY_MS) / MINUTE_MS
    val hh = minutesOfDay / 60L
    val mm = minutesOfDay % 60L
    fun pad2(v: Long) = if (v < 10) "0$v" else "$v"
    return "${pad2(hh)}:${pad2(mm)}"
}

/**
 * Parses "HH:MM" (also "H:MM", "HH.MM") as a local wall-clock time and returns that time on the
 * local day of [now], or on the next day if it lies more than an hour before [now]. Returns null
 * if the string isn't a clock time.
 */
fun parseLocalClock(text: String, now: Long): Long? {
    val m = CLOCK_RE.find(text) ?: return null
    val hh = m.groupValues[1].toInt()
    val mm = m.groupValues[2].toInt()
    if (hh !in 0..23 || mm !in 0..59) return null
    val offset = localTimeZoneOffsetMs(now)
    val localNow = now + offset
    val dayStart = localNow - localNow.floorMod(DAY_MS)
    // The wall time is built in local millis and then shifted back by the offset read at [now].
    var t = dayStart + hh * HOUR_MS + mm * MINUTE_MS - offset
    // Times up to an hour back stay on today. With now at 10:30, "09:45" stays today and "09:00"
    // moves to tomorrow.
    if (t < now - PAST_TOLERANCE_MS) t += DAY_MS
    return t
}

/** Start (local 00:00, as an epoch instant) of the local day containing [ts]. */
fun localDayStart(ts: Long): Long {
    val offset = localTimeZoneOffsetMs(ts)
    val local = ts + offset
    // At UTC+2, 23:30 UTC is 01:30 local on the next day, so this returns that day's 00:00, which
    // is 22:00 UTC.
    return local - local.floorMod(DAY_MS) - offset
}

/** The epoch instant for [hh]:[mm] on the local day that starts at [dayStart]. */
fun localSlotAt(dayStart: Long, hh: Int, mm: Int): Long = dayStart + hh * HOUR_MS + mm * MINUTE_MS

/**
 * The whole string must match, with surrounding whitespace allowed. Minutes need exactly two
 * digits, so "9:5" is rejected. Ranges are checked after the match.
 */
private val CLOCK_RE = Regex("""^\s*(\d{1,2})[:.](\d{2})\s*$""")
