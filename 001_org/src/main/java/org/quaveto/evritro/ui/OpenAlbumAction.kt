/*
 * No-argument callback that, each time it is invoked, hands the captured album's id and the shared
 * open-id holder to setOpenId.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.Album

internal class OpenAlbumAction(
    private val album: Album,
    private val openId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setOpenId(openId, album.id)
    }
}
