/*
 * Handles an album tap: for your own album it points the media viewer at the first item. A peer's
 * album is marked opened, then a coroutine hands the album viewer either a cached copy or the
 * tapped album.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

internal class AlbumTapHandler(
    private val mine: Boolean,
    private val state: AppState,
    private val peer: String,
    private val chatScope: CoroutineScope,
    private val viewerMediaIdDelegate: MutableState<String?>,
    private val viewerAlbumDelegate: MutableState<Pair<Album, Boolean>?>,
) : (Album) -> Unit {
    override fun invoke(alb: Album) {
        // Albums with no photos and no videos are ignored.
        if (alb.photos.isNotEmpty() || alb.videos.isNotEmpty()) {
            if (mine) {
                viewerMediaIdDelegate.value =
                    alb.photos.firstOrNull()?.id
                        ?: alb.videos.firstOrNull()?.id
            } else {
                state.markAlbumOpened(peer, alb.id)
                chatScope.launch {
                    // prefer a cached copy of the same album that is at least as new
                    state.cachedPublicAlbums(peer)
                        .firstOrNull {
                            // With tapped ts 5, a cached copy at 5 or 7 is shown, while one at 3
                            // falls back to the tapped album.
                            it.id == alb.id && it.ts >= alb.ts
                        }
                        ?.let { viewerAlbumDelegate.value = it to false }
                        ?: run { viewerAlbumDelegate.value = alb to false }
                }
            }
        }
    }
}
