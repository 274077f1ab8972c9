/*
 * Passes an id to AppState.loadOwnPostMedia and returns its bytes, which may be null.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal suspend fun loadOwnPostMediaById(
    state: AppState,
    id: String,
): ByteArray? = state.loadOwnPostMedia(id)
