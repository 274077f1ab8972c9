/*
 * Drains the profile sync queue on each emission: waits one second if anything is queued, then
 * takes and syncs one profile at a time until the queue is empty.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Po ~1 s postupně odešle všechny profily čekající ve frontě; selhání jednoho nezastaví ostatní. */
internal class ProfileSyncCollector(private val state: AppState, private val scope: CoroutineScope) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (state.profileSyncQueue.value.isEmpty()) return; delay(1_000)
            while (true) {
                // Re-reads the queue each pass, so profiles added meanwhile are also synced.
                val next = state.profileSyncQueue.value.values.firstOrNull() ?: return
                // Removed before syncing, so a failed profile is not retried here.
                state.profileSyncQueue.update { it - next.nodeId }
                scope.runCatching { state.syncProfile(next) }.onFailure { t ->
                    println("profil: sync ${next.nodeId.take(10)} selhal: ${t.message}")
                }
            }
    }
}
