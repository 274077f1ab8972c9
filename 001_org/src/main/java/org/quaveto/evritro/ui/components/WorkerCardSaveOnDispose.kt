package org.quaveto.evritro.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.vm.AppState

// Persists pending edits when the settings leave composition, unless they are already saved.
class WorkerCardSaveOnDispose(
    private val state: AppState,
    private val latestDelegate: State<WorkerCard>,
    private val latestSavedDelegate: State<WorkerCard>,
) : DisposableEffectResult {
    override fun dispose() {
        // Saves only when the current card differs from the last saved one, which avoids a
        // redundant write on every dispose.
        if (latestDelegate.value != latestSavedDelegate.value) state.saveWorkerCard(latestDelegate.value)
    }
}
