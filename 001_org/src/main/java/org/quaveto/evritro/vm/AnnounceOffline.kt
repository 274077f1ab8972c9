/*
 * Publishes a single offline announce through discovery, waiting at most five seconds and logging
 * the elapsed time and result.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.nowMillis

internal suspend fun AppState.announceOffline() {
    if (discovery == null || myGeohash.length <= 0) {
        println(
            "tray-diag: AppShutdown.announceOffline NOOP discovery=${discovery != null} myGeohash='$myGeohash'"
        )
        return
    }
    val t0 = nowMillis()
    // res is null when the five-second timeout expires first.
    val res = withTimeoutOrNull(5000) { publishOfflineAnnounce() }
    println("tray-diag: AppShutdown.announceOffline hotovo za ${nowMillis() - t0}ms vysledek=$res")
}
