/*
 * Fetches thumbnail bytes for a recent-media reference through AppState, returned unchanged.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.RecentMediaRef
import org.quaveto.evritro.vm.AppState

suspend fun loadRecentThumbBytes(state: AppState, ref: RecentMediaRef): ByteArray? = state.loadRecentThumb(ref)
