/*
 * Fetches a media id's bytes for one fixed peer from the state, null included.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class MediaBytesLoader(
    private val state: AppState,
    private val peer: String,
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(id: String): ByteArray? =
        state.chatMediaBytes(peer, id)
}
