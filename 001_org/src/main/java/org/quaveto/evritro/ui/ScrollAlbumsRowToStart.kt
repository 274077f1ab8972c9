/*
 * Jumps the albums lazy row to its first item without animation.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollAlbumsRowToStart(albumsRow: LazyListState) {
    albumsRow.scrollToItem(0)
}
