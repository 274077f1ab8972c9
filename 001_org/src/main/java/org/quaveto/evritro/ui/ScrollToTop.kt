/*
 * Jumps the list to its first item without animation and ignores any failure from scrollToItem.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scrollToTop(listState: LazyListState) {
    runCatching { listState.scrollToItem(0) }
}
