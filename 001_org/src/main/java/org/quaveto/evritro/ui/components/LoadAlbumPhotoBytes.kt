/*
 * Fetches own-album photo bytes by id through AppState, returned unchanged.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.vm.AppState

suspend fun loadAlbumPhotoBytes(state: AppState, id: String): ByteArray? = state.loadOwnAlbumPhoto(id)
