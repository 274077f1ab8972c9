package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

/** Own post media by id. */
internal suspend fun fetchOwnPostMedia(state: AppState, pid: String): ByteArray? =
    state.loadOwnPostMedia(pid)
