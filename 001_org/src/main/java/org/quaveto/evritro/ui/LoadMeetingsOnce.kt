/*
 * Loads meetings from AppState into meetings and sets meetingsLoadedOnce. Every load after the
 * first waits 800 ms before it starts.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.vm.AppState

internal class LoadMeetingsOnce(
    private val state: AppState,
    private val meetingsLoadedOnce: MutableState<Boolean>,
    private val meetings: MutableState<List<MeetingEntry>>
) {

    suspend operator fun invoke() {
        // Reloads after the first one are delayed a little.
        if (meetingsLoadedOnce.value) {
            delay(800)
        }
        val loaded = state.loadMeetings()
        meetings.value = loaded
        // The flag is set only after the load returns, so a call that overlaps the first load runs
        // without the delay.
        meetingsLoadedOnce.value = true
    }
}
