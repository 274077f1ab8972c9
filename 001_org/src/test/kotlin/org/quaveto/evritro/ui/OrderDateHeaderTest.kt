package org.quaveto.evritro.ui

import org.quaveto.evritro.util.sameCalendarDay
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class OrderDateHeaderTest {
    // The order list starts a new date header where a row's UTC day differs from the row above.
    @Test
    fun dateHeaderSplitsAtUtcMidnight() {
        val day = 86_400_000L
        val t = 20_000L * day // 5.10.2024 00:00 UTC
        assertTrue(sameCalendarDay(t, t + day - 1))
        assertFalse(sameCalendarDay(t - 1, t))
        assertFalse(sameCalendarDay(t, t + 365 * day))
    }
}
