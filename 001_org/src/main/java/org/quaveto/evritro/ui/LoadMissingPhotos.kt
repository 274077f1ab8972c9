/*
 * Repeatedly fetches bytes for the profile's photos that lack them and writes each result back
 * into the shared profile state, returning once none are missing.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.vm.AppState

internal suspend fun loadMissingPhotos(
    profile: MutableState<Profile?>, state: AppState, node: String,
    ) { // Keep loading missing photo bytes until every photo has them.
    var round = 0
    while (true) {
        val missing = profile.value?.photos.orEmpty().filter { it.bytes.isEmpty() }
        if (missing.isEmpty()) return
        var loadedAny = false
        for (p in missing) {
            // Each fetch is capped at 12 seconds; a timeout or thrown error gives null, and that
            // photo waits for the next round.
            val bytes = withTimeoutOrNull(12000) {
                runCatching { state.loadPhoto(node, p.id) }.getOrNull()
            }
            if (bytes != null) {
                loadedAny = true
                profile.value = profile.value?.let { prof ->
                    prof.copy(photos = prof.photos.map { if (it.id == p.id) it.copy(bytes = bytes) else it })
                }
            }
        }
        // Round 2 with nothing loaded waits 6 s, and the wait stops growing at 15 s from round 5
        // on.
        round++
        delay(if (loadedAny) 3000L else 3000L * minOf(round, 5))
    }
}
