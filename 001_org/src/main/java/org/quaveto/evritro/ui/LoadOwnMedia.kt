/*
 * Adapts AppState.loadOwnPostMedia into a suspend function from a media id to nullable bytes.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class LoadOwnMedia(private val state: AppState) : suspend (String) -> ByteArray? {
    override suspend fun invoke(id: String): ByteArray? =
        state.loadOwnPostMedia(id)
}
