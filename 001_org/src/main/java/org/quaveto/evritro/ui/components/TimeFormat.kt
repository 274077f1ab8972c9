/*
 * Converts epoch milliseconds to UTC date and time text, and provides a composable relative-time
 * label. Both formatters use the same March-based day arithmetic. timeAgo recomposes whenever
 * uiNowTick receives a new value.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.flow.MutableStateFlow
import org.quaveto.evritro.core.nowMillis

// Shared "now" millis for relative time labels (timeAgo).
val uiNowTick = MutableStateFlow(nowMillis())

// Civil date (UTC) from epoch millis, printed as d.m.yyyy.
fun formatDate(ts: Long): String {
    // floorDiv keeps timestamps before 1970 on the earlier day. For example, ts=0 gives z=719468,
    // era=4, doe=135080, yoe=369, doy=306, mp=10, d=1, m=1 and year 1970, so the result is
    // "1.1.1970".
    val z = Math.floorDiv(ts, 86_400_000L) + 719_468L
    val era = (if (z >= 0L) z else z - 146_096) / 146_097
    val doe = z - era * 146_097
    val yoe = (doe - doe / 1460 + doe / 36_524 - doe / 146_096) / 365
    val y = yoe + era * 400
    val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
    val mp = (5 * doy + 2) / 153
    val d = doy - (153 * mp + 2) / 5 + 1L
    // Months are counted from March, so mp values 10 and 11 become January and February, and the
    // next step moves those months into the following year.
    val m = if (mp < 10L) mp + 3 else mp - 9
    val year = if (m <= 2L) y + 1L else y
    return "$d.$m.$year"
}

// Civil date and time (UTC) from epoch millis, printed as dd.mm.yyyy-hh:mm:ss.
fun formatDateTime(ts: Long): String {
    val z = Math.floorDiv(ts, 86_400_000L) + 719_468L
    val era = (if (z >= 0L) z else z - 146_096) / 146_097
    val doe = z - era * 146_097
    val yoe = (doe - doe / 1460 + doe / 36_524 - doe / 146_096) / 365
    val y = yoe + era * 400
    val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
    val mp = (5 * doy + 2) / 153
    val d = doy - (153 * mp + 2) / 5 + 1L
    val m = if (mp < 10L) mp + 3 else mp - 9
    val year = if (m <= 2L) y + 1L else y
    // The double modulo keeps the second of the day non-negative. For example, ts=-1000 gives
    // 86399, which is 23:59:59 of the previous day.
    val sod = (ts % 86_400_000L + 86_400_000L) % 86_400_000L / 1000
    val hh = sod / 3600
    val mm = sod % 3600 / 60
    val ss = sod % 60
    return "${pad2(d)}.${pad2(m)}.$year" +
        "-${pad2(hh)}:${pad2(mm)}:${pad2(ss)}"
}

private fun pad2(v: Long): String = if (v < 10) "0$v" else "$v"

@Composable
fun timeAgo(ts: Long): String {
    val now by uiNowTick.collectAsState()
    // Recomposes on each uiNowTick change.
    return org.quaveto.evritro.util.timeAgo(ts, now)
}
