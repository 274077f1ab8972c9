/*
 * Suspend loader that fetches a post image by id through AppState.loadPostImage.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class PostImageLoader(
    private val state: AppState
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(pid: String): ByteArray? = state.loadPostImage(pid)
}
