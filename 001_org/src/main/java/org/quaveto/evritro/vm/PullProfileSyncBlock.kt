package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope

import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.core.currentDeviceKind
import org.quaveto.evritro.core.deviceDisplayName

/**
 * PULL profilu od daného mastera. Když se sync podaří, obnoví vlastní profil
 * z cache a přenačte konverzace, veřejné příspěvky a alba.
 */
internal class PullProfileSyncBlock(private val state: AppState, private val p: String) {
    suspend operator fun invoke(scope: CoroutineScope) {

            // An exception during the pull counts the same as a failed sync.
            val gotProfile = scope.runCatching {
                state.eventManager.pullProfileSync(
                    p,
                    deviceDisplayName(),
                    currentDeviceKind().code,
                    "1.0.248",
                    TakeoverGate.myProfileHash?.invoke(),
                    { data ->
                        state.importSyncKeepingRole(data, null, p)
                    },
                )
            }.getOrDefault(false)
            // Without a successful pull, the local profile and lists stay untouched.
            if (!gotProfile) return

            // Profil z cache převezmeme s vlastním nodeId.
            state.dbManager.cachedProfile("me")?.let {
                // Whatever nodeId the cached copy holds is replaced with this device's own.
                state._myProfile.value = it.copy(nodeId = state.myNodeId)
            }
            // Reloads the lists that the imported data may have changed.
            state.refreshConversations()
            state.refreshPublic()
            state.refreshAlbums()
            println("sync: data od předchozího mastera dorovnána")


    }
}
