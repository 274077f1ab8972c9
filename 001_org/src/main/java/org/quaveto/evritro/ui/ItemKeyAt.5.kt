/*
 * Remembers an index-to-key lambda over items, rebuilt whenever key or items changes.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun ItemKeyAt(
    key: (Any?) -> Any?,
    items: List<Any?>,
) = remember(key, items) { { i: Int -> key(items[i]) }
}
