package org.quaveto.evritro.core

private val HOURS_RANGE_REGEX = Regex("""^([0-1]?\d|2[0-3]):([0-5]\d)-([0-1]?\d|2[0-3]):([0-5]\d)$""")

/**
 * Otevírací doba firmy ("8:00-17:00" nebo "24/7"). Parsuje formát
 * "H:MM-H:MM" včetně oblohy přes půlnoc (17:00-8:00 znamená otevřeno do dalšího rána);
 * jiné formáty vedou na neznámé (null).
 */
object BusinessHours {

    const val ALWAYS_OPEN = "24/7"

    fun isValidFormat(raw: String): Boolean {
        val trimmed = raw.trim()
        // Empty input counts as valid (hours unknown).
        return trimmed.isEmpty() || trimmed.equals(ALWAYS_OPEN, ignoreCase = true) || HOURS_RANGE_REGEX.matches(trimmed)
    }

    /** Otevřeno právě teď? `null` = neznámé nebo neparsovatelné. */
    fun isOpenNow(raw: String, nowMinuteOfDay: Int = currentMinuteOfDay()): Boolean? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        if (trimmed.equals(ALWAYS_OPEN, ignoreCase = true)) return true
        val match = HOURS_RANGE_REGEX.matchEntire(trimmed) ?: return null
        val (hFrom, mFrom, hTo, mTo) = match.destructured
        val from = hFrom.toInt() * 60 + mFrom.toInt()
        val to = hTo.toInt() * 60 + mTo.toInt()
        // The end minute is exclusive, and equal ends mean never open. When from > to, the range
        // wraps midnight: 17:00-8:00 gives from=1020 and to=480, so 1380 (23:00) is open and 480
        // is not.
        return if (from <= to) nowMinuteOfDay in from until to
        else nowMinuteOfDay >= from || nowMinuteOfDay < to
    }
}
