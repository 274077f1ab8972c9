package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

/**
 * Holds node so the viewer can fetch videos by id alone.
 */
internal class LoadPostVideo(
    private val state: AppState,
    private val node: String
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(vid: String): ByteArray? =
        state.loadPostVideo(node, vid)
}
