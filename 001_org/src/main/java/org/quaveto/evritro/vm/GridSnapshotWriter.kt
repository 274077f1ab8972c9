/*
 * After a 1.5 s delay, stores the nearby users' announces as a JSON GridSnapshot under
 * grid_snapshot. The BonusPack unlock state decides keepHistory. A signature of the tiles is
 * compared with the one kept in AppState to decide whether the widget needs a refresh.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.delay

import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.WidgetRefresh
import org.quaveto.evritro.core.isOnlineNow
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.GridSnapshot
import org.quaveto.evritro.p2p.NearbyUser

internal class GridSnapshotWriter(private val appState: AppState) {
    suspend operator fun invoke(list: List<NearbyUser>) {
        delay(1500); val tiles = list.map { it.announce }
        val unlocked = appState.featureUnlocked(PaidFeature.BonusPack)
        val snap = GridSnapshot(tiles = tiles, keepHistory = unlocked)
        val json = appState.json.encodeToString(GridSnapshot.serializer(), snap)
        appState.dbManager.putValue("grid_snapshot", json)
        val now = nowMillis()
        // Widget is refreshed only when the visible tile state actually changed
        val sig = snap.tiles.joinToString("|") { "${it.nodeId}:${it.isOnlineNow(now)}:${it.idle}:${it.incognito}" } +
            snap.keepHistory.toString()
        // The new signature is saved before the refresh request, so a following call with the same
        // tiles skips the refresh.
        if (sig != appState.gridSnapshotSig) { appState.gridSnapshotSig = sig; WidgetRefresh.request() }
    }
}
