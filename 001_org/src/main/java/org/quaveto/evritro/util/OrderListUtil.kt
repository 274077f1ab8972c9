package org.quaveto.evritro.util

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.ui.components.formatDate
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.now

// Relative time label of ts as seen at the given now millis.
@Composable
fun timeAgo(ts: Long, now: Long): String {
    // A future ts makes s negative and shows "now".
    val s = (now - ts) / 1000
    return when {
        s < 60 -> stringResource(Res.string.now)
        s < 3600 -> "${s / 60} min"
        s < 86_400 -> "${s / 3600} h"
        else -> "${s / 86_400} d"
    }
}

// Whether two epoch millis fall on the same civil date (UTC), the date formatDate prints.
fun sameCalendarDay(a: Long, b: Long): Boolean = formatDate(a) == formatDate(b)

// The profile of the sender id, or null when it is not known.
fun senderOf(profiles: Map<String, Profile>, from: String): Profile? = profiles[from]
