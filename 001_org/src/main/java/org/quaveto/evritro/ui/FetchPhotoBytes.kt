/*
 * Loads one photo's bytes through AppState and turns any thrown failure into null for the caller.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal suspend fun fetchPhotoBytes(
    state: AppState,
    node: String,
    p: org.quaveto.evritro.core.Photo
): ByteArray? = runCatching { state.loadPhoto(node, p.id) }.getOrNull()
