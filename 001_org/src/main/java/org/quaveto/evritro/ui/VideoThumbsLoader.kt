/*
 * Fetches a video's thumbnail bytes by id for one fixed peer, null included.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class VideoThumbsLoader(
    private val state: AppState,
    private val peer: String,
) : suspend (String) -> List<ByteArray>? {
    override suspend fun invoke(id: String): List<ByteArray>? =
        state.chatVideoThumbs(peer, id)
}
