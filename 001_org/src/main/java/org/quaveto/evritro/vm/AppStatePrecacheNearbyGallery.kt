/*
 * Fetches a nearby user's missing gallery photos in the background, one by one, under a shared
 * lock.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.p2p.NearbyUser

suspend fun AppState.precacheNearbyGallery(user: NearbyUser) {
    // A user with unknown distance counts as infinitely far, so is skipped.
    if ((user.distanceKm ?: Double.MAX_VALUE) > 1.5) return
    val node = user.announce.nodeId
    if (node == myNodeId) return

    precacheLock.withLock {
        val p = _profiles.value[node] ?: dbManager.cachedProfile(node) ?: return
        // Skips the first photo and takes at most six photos without bytes.
        val photos = p.photos.drop(1).filter { it.bytes.isEmpty() }.take(6)
        for (ph in photos) {
            if (!AppForeground.interactive.value || !AppForeground.active.value) break
            // The node|id key stops the same photo being fetched twice.
            if (!precachedPhotos.add(node + "|" + ph.id)) continue
            runCatching { loadPhoto(node, ph.id) }
            delay(1500)
        }
    }
}
