/*
 * Turns an item-based span function into the index-based form a lazy grid expects.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class SpanAt<T>(
    val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws IndexOutOfBoundsException from List.get.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
