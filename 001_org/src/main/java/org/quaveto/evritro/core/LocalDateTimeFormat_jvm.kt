package org.quaveto.evritro.core

import java.time.Instant
import java.time.ZoneId
import java.time.chrono.IsoChronology
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.util.Locale

/**
 * JVM date/time formatting in the device's default locale, with day, month, year and hour fields
 * padded to full width.
 */
fun formatLocalDateTime(ts: Long): String = try {
    DateTimeFormatter.ofPattern(paddedPattern(Locale.getDefault()), Locale.getDefault())
        .format(Instant.ofEpochMilli(ts).atZone(ZoneId.systemDefault()))
} catch (e: Throwable) {
    // Fall back to a fixed pattern if the localized one fails.
    formatDateTimeFallback(ts)
}

/**
 * Short date with medium time, so seconds are shown.
 */
private fun paddedPattern(locale: Locale): String {
    var p = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
        FormatStyle.SHORT, FormatStyle.MEDIUM, IsoChronology.INSTANCE, locale,
    )
    // Lookarounds widen only single letters, so "dd" and "MMM" stay as they are, and both "y" and
    // "yy" become "yyyy". For example, "d.M.yy, H:mm:ss" becomes "dd.MM.yyyy, HH:mm:ss".
    p = p.replace(Regex("(?<!d)d(?!d)"), "dd")
        .replace(Regex("(?<!M)M(?!M)"), "MM")
        .replace(Regex("(?<!y)y{1,2}(?!y)"), "yyyy")
        .replace(Regex("(?<!H)H(?!H)"), "HH")
        .replace(Regex("(?<!h)h(?!h)"), "hh")
    return p.replace(Regex("\\. (?=[dMy])"), ".") // drop the space after a dot before a date field
}

private fun formatDateTimeFallback(ts: Long): String =
    DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")
        .format(Instant.ofEpochMilli(ts).atZone(ZoneId.systemDefault()))
