/*
 * Wraps AppState.loadPostImage as a suspend loader from image id to bytes.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class LoadPostImage(
    private val appState: AppState
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(pid: String) = appState.loadPostImage(pid)
}
