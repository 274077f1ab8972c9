/*
 * Saves prefill data into the current profile, then calls onDone and onNewProfile; invoke
 * suspends, so it must be called from a coroutine.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.PrefillProfile
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.vm.AppState

internal class ChooserProfileSaver(
    private val prefill: suspend () -> PrefillProfile?,
    private val state: AppState,
    private val onDone: () -> Unit,
    private val onNewProfile: () -> Unit
) {
    suspend operator fun invoke() {
        // A null prefill ends the call with nothing saved and no callback run.
        val pf = prefill() ?: return
        val cur: Profile = state.myProfile.value
        // Übernimmt nur Anzeigename und (optionales) Foto aus den Vorgabedaten.
        state.saveMyProfile(
            cur.copy(
                displayName = pf.displayName,
                photos = pf.photo?.let { listOf(Photo(org.quaveto.evritro.core.randomId(), it)) }
                    ?: emptyList()
            )
        )
        // Runs only after saving returns; onDone always precedes onNewProfile.
        onDone()
        onNewProfile()
    }
}
