package org.quaveto.evritro.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/** Hydrates [album] in [scope] and passes the hydrated album to [onPickAlbum]. */
fun launchHydrateAndPickAlbum(
    scope: CoroutineScope,
    state: AppState,
    album: Album,
    onPickAlbum: (Album) -> Unit
) {
    // Returns at once. If hydration throws or scope is cancelled first, onPickAlbum never runs.
    scope.launch { onPickAlbum(state.hydrateOwnAlbum(album)) }
}
