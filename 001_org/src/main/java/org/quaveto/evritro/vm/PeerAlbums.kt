package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.SuperPromo
import org.quaveto.evritro.ui.blurredThumb

/** [AppState.peerAlbums]: the peer's locally cached PUBLIC albums
 *  (media resolved inline for the chat screen). A cover stored without
 *  inline bytes is loaded from the "albums" media store. */
internal class PeerAlbums(private val appState: AppState) {
    suspend operator fun invoke(peer: String): List<Album> {
        // distinctBy keeps the first copy in store order, before sorting, so a duplicate id is not
        // resolved by the newest createdAt.
        val albums = appState.dbManager.messagesMeta("albums")
            .filterNot { it.deleted }
            .mapNotNull { it.album }
            .filter { it.public }
            .distinctBy { it.id }
            .sortedByDescending { it.ts }
        // The SuperPromo blur decision needs the peer's profile: the live
        // copy first, else the locally cached one. Fetch ONLY when an
        // erotic album exists that was not granted to this peer. When the
        // peer matches SuperPromo and the SuperPromo switch is off, the
        // blur is suppressed and an erotic album shows clear like any
        // public one.
        val others = albums.any { it.erotic && !appState.isAlbumGrantedTo(peer, it.id) }
        val card = if (others) {
            appState._profiles.value[peer] ?: appState.dbManager.cachedProfile(peer)
        } else {
            null
        }
        // No card (no ungranted erotic album, or no profile found) gives promoMode false, so
        // blurring stays on.
        val promoMode = card?.let {
            SuperPromo.matches(
                appState.roleOf(it) == AppRole.PROMO,
                it.prefs,
                it.lookingFor,
            )
        } ?: false
        val suppressed = promoMode && !appState._superPromo.value
        return albums.map { a ->
            // Per-album privacy: a BLURRED erotic album must NOT leak its
            // media in the chat preview — carry only its own blurred thumb
            // (first video frame, else first photo) as a gate silhouette,
            // or nothing if there is none. A granted album is sent clear.
            if (a.erotic && !suppressed && !appState.isAlbumGrantedTo(peer, a.id)) {
                // A first video without thumb frames falls back to the first photo; if that has no
                // bytes anywhere, no silhouette is sent.
                val src = a.videos.firstOrNull()?.thumbFrames?.firstOrNull()
                    ?: a.photos.firstOrNull()?.let { p ->
                        p.bytes.takeIf { it.isNotEmpty() } ?: appState.dbManager.media("albums", p.id)
                    }
                val silhouette = src?.let { blurredThumb(it) }
                    ?.let { b -> Photo(id = a.id + "-locked", bytes = b) }
                a.copy(photos = listOfNotNull(silhouette), videos = emptyList())
            } else {
                // Only the first photo, the cover, is resolved; if the store has no bytes, the
                // album passes unchanged.
                val first = a.photos.firstOrNull()
                if (first != null && first.bytes.isEmpty()) {
                    val bytes = appState.dbManager.media("albums", first.id)
                    if (bytes == null) {
                        a
                    } else {
                        a.copy(photos = listOf(first.copy(bytes = bytes)) + a.photos.drop(1))
                    }
                } else {
                    a
                }
            }
        }
    }
}
