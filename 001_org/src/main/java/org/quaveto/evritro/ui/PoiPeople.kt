package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.p2p.NearbyUser

/** The nearby people whose announce says they are checked in at the venue [poi]. */
internal fun peopleAtPoi(nearby: List<NearbyUser>, poi: Announce): List<NearbyUser> =
    nearby.filter {
        it.announce.nodeId != poi.nodeId &&
            (it.announce.atPoi == poi.nodeId || poi.nodeId in it.announce.atPois)
    }

/** Time left [ms] as days and hours, hours and minutes, or minutes. */
internal fun countdownLabel(ms: Long): String {
    val m = ms.coerceAtLeast(0L) / 60_000
    return when {
        m >= 24 * 60 -> "${m / (24 * 60)} d ${m % (24 * 60) / 60} h"
        m >= 60 -> "${m / 60} h ${m % 60} min"
        else -> "$m min"
    }
}
