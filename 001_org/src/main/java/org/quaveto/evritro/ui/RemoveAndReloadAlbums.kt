/*
 * Runs as a suspend block on a coroutine scope without using that scope. It delegates both steps
 * to AppState and setReceivedAlbums.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/** Removes the received album, then refreshes the received list from the state. */
internal class RemoveAndReloadAlbums(
    private val state: AppState,
    private val album: Album,
    private val received: MutableState<List<AppState.ReceivedAlbum>>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = album.id
        state.removeReceivedAlbum(id)
        // This step starts only after removeReceivedAlbum returns, so the list is read after the
        // removal call.
        setReceivedAlbums(received, state.receivedAlbums())
    }
}
