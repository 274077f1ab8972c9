package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.vm.AppState

/**
 * Remembers the set of report targets whose spam reports are
 * confirmed by [AppState.spamConfirmed].
 */
@Composable
fun rememberSpamListed(state: AppState): Set<String> {
    val reports by state.spamReports.collectAsState()
    val profiles by state.profiles.collectAsState()
    val vip by state.vip.collectAsState()
    val myRole by state.myRole.collectAsState()
    // diagnostic log of the spam state whenever an input changes
    LaunchedEffect(reports, profiles, vip, myRole) {
        // Logging runs on the Default dispatcher rather than the UI thread.
        withContext(Dispatchers.Default) {
            state.logSpamState()
        }
    }
    // The set is recomputed only when one of the four collected values changes.
    return remember(reports, profiles, vip, myRole) {
        // Each target's reports are judged as one list. A target is kept only if spamConfirmed
        // accepts that list, so no reports gives an empty set.
        reports.groupBy { it.target }
            .filterValues(state::spamConfirmed)
            .keys
    }
}
