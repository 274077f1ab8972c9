/*
 * Does the same delegation to AppState.loadOwnPostMedia as loadOwnPostMediaById and returns
 * nullable bytes.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal suspend fun loadOwnPostMediaByIdAgain(
    state: AppState,
    id: String,
): ByteArray? = state.loadOwnPostMedia(id)
