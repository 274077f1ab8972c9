/*
 * Resolves a photo's bytes through a chain of lookups joined by elvis operators, where each step
 * runs only when every earlier one produced null. Whenever a step here matches a photo record, it
 * uses the record's inline bytes if they are non-empty and otherwise reads stored media by the
 * photo's id. The locally cached step accepts only non-deleted albums marked public and not
 * erotic.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.PublicAlbumsGate
import org.quaveto.evritro.core.ChatMsg

// Looks up a photo's bytes: first the peer's resolved public albums, then the locally cached
// public albums, then (for followers only) the private timeline, finally the public posts.
internal class ResolveAlbumPhoto(
    private val appState: AppState,
) {
    /**
     * A null from any step falls through to the next, including a null media read for a photo that
     * was matched.
     */
    suspend operator fun invoke(peer: String, albumId: String, photoId: String) =
        PublicAlbumsGate.resolve(peer)
            .find { it.id == albumId }
            ?.photos?.firstOrNull { it.id == photoId }
            ?.let { ph -> ph.bytes.takeIf { bytes -> bytes.isNotEmpty() } ?: appState.dbManager.media("albums", ph.id) }
            ?: appState.dbManager.messagesMeta("albums")
                .filterNot(ChatMsg::deleted)
                .mapNotNull(ChatMsg::album)
                .firstOrNull { al -> al.id == albumId && al.public && !al.erotic }
                ?.photos?.firstOrNull { ph -> ph.id == photoId }
                ?.let { ph -> ph.bytes.takeIf { bytes -> bytes.isNotEmpty() } ?: appState.dbManager.media("albums", ph.id) }
            ?: if (peer !in appState._followers.value) {
                // Non-followers skip the private timeline entirely and go straight to the public
                // posts lookup.
                appState.findPublicPostAlbumPhoto(albumId, photoId)
            } else {
                // For followers, the albums cache is searched again without the public and erotic
                // filters, but only when some private timeline message carries an album with this
                // id.
                appState.dbManager.messagesMeta("private_timeline")
                    .any { m -> m.album?.id == albumId }
                    .let { publicCacheOnly ->
                        when (publicCacheOnly) {
                            true ->
                                appState.dbManager.messagesMeta("albums")
                                    .filterNot(ChatMsg::deleted)
                                    .mapNotNull(ChatMsg::album)
                                    .firstOrNull { al -> al.id == albumId }
                                    ?.photos?.firstOrNull { ph -> ph.id == photoId }
                                    ?.let { ph ->
                                        ph.bytes.takeIf { bytes -> bytes.isNotEmpty() }
                                            ?: appState.dbManager.media("albums", ph.id)
                                    }

                            // With no such message this yields null, so the private timeline
                            // search below runs, which does not skip deleted messages and reads
                            // media from the private timeline store before the albums store.
                            false -> null
                        }
                    }
                    ?: appState.dbManager.messagesMeta("private_timeline")
                        .mapNotNull(ChatMsg::album)
                        .firstOrNull { al -> al.id == albumId }
                        ?.photos?.firstOrNull { ph -> ph.id == photoId }
                        ?.let { ph ->
                            ph.bytes.takeIf { b -> b.isNotEmpty() }
                                ?: appState.dbManager.media("private_timeline", ph.id)
                                ?: appState.dbManager.media("albums", ph.id)
                        }
                    ?: appState.findPublicPostAlbumPhoto(albumId, photoId)
            }
}
