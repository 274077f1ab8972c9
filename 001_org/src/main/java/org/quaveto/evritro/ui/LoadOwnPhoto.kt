/*
 * Suspend loader for photos that passes the id to loadOwnPostMedia unchanged.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class LoadOwnPhoto(private val state: AppState) : suspend (String) -> ByteArray? {
    override suspend fun invoke(pid: String): ByteArray? =
        state.loadOwnPostMedia(pid)
}
