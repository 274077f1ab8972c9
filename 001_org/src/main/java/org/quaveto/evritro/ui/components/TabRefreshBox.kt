/*
 * Shows tab content inside a pull-to-refresh container whose spinner stays visible for at least
 * one second per refresh. A remembered callback launches the refresh in the composition's
 * coroutine scope, sets a local refreshing flag around the suspend call, and pads short refreshes
 * up to the one-second minimum.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.AppState

/**
 * Wraps tab content in a `PullToRefreshBox`. The spinner is shown for *at
 * least* 1000 ms even when the refresh finishes instantly.
 */
@Composable
fun TabRefreshBox(
    state: AppState,
    modifier: Modifier = Modifier.fillMaxSize(),
    onRefresh: suspend () -> Unit = { state.refreshNearby() },
    content: @Composable BoxScope.() -> Unit,
) {
    var refreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on scope and onRefresh, so the callback is rebuilt only when either one changes.
    val handle: () -> Unit = remember(scope, onRefresh) {
        {
            scope.launch {
                refreshing = true
                val t0 = nowMillis()
                onRefresh()
                val elapsed = nowMillis() - t0
                // For example, a 300 ms refresh waits 700 ms more, while a 1500 ms refresh waits
                // nothing.
                if (elapsed < 1_000) delay(1_000 - elapsed)
                refreshing = false
            }
        }
    }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = handle,
        modifier = modifier,
        content = content,
    )
}

@Preview
@Composable
private fun TabRefreshBoxPreview() = PsPreview { }
