/*
 * After a five-second delay, migrates legacy media, logging progress every 100 files and when done
 * equals total.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.delay

internal suspend fun AppState.migrateMedia() {
    delay(5_000)
    // A thrown failure is logged and counts as zero files moved.
    val moved = runCatching {
        dbManager.migrateLegacyMedia(200L) { done, total ->
            if (done % 100 == 0 || done == total) println("media-migrace: $done/$total")
        }
    }.onFailure { println("media-migrace: selhala: $it") }.getOrDefault(0)
    if (moved > 0) println("media-migrace: hotovo, zmigrováno $moved souborů")
}
