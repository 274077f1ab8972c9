package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

/** Own post media by id. */
internal suspend fun fetchOwnPostMediaById(state: AppState, id: String): ByteArray? =
    state.loadOwnPostMedia(id)
