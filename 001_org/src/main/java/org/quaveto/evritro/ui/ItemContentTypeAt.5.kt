/*
 * Remembers a lambda that maps an index to its item's content type, rebuilt when either argument
 * changes.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun ItemContentTypeAt(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
) = remember(contentType, items) { { i: Int -> contentType(items[i]) }
}
