/*
 * Maps a peer's announce and last activity time to a status dot color, or null for no dot; the
 * first matching branch wins, so deletion beats incognito, which beats idle and unreachable.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.graphics.Color
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.theme.PsColors

/**
 * 300,000 ms is five minutes.
 */
const val ONLINE_WINDOW_MS = 300_000L

fun statusDotColor(
    a: Announce?,
    activeAt: Long? = null,
    now: Long = nowMillis(),
    unreachable: Boolean = false,
): Color? {
    val fresh = a != null && a.online && !a.deleted && now - a.ts <= ONLINE_WINDOW_MS
    val active = activeAt != null && now - activeAt <= ONLINE_WINDOW_MS
    return when {
        // Deleted peers get no dot.
        a?.deleted == true -> null
        (fresh || active) && a?.incognito == true -> PsColors.danger
        // Recent activity shows a dot even when the announce is stale or offline.
        active -> if (unreachable) PsColors.accent else PsColors.statusOnline
        fresh && a?.idle == true -> PsColors.accent
        fresh && unreachable -> PsColors.accent
        fresh -> PsColors.statusOnline
        else -> null
    }
}
