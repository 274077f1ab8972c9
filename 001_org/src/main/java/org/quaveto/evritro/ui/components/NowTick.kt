/*
 * Gives composables a current-time value that refreshes periodically while the app is interactive;
 * a remembered state holds the time, and an effect keyed on interactivity and period updates it,
 * recomposing readers.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.nowMillis

@Composable
fun rememberNowTick(
    periodMs: Long = 30_000L,
): Long {
    var now by remember { mutableStateOf(nowMillis()) }
    val interactive by AppForeground.interactive.collectAsState()
    // Ticks only while the app is interactive; restarts when that or the period changes.
    LaunchedEffect(interactive, periodMs) {
        // While not interactive, the returned time stays frozen at its last value.
        if (!interactive) return@LaunchedEffect
        // Refreshing on resume avoids showing a time up to one period stale.
        now = nowMillis()
        while (true) {
            delay(periodMs)
            now = nowMillis()
        }
    }
    return now
}
