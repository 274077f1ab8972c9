/*
 * The peer is set at construction, and the caller gives the album id and name at invoke. All three
 * go to AppState.grantAlbumAccess.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

class GrantAlbumAccessAction(private val state: AppState, private val peer: String) :
    (String, String) -> Unit {
    override fun invoke(albumId: String, albumName: String) {
        state.grantAlbumAccess(peer, albumId, albumName)
    }
}
