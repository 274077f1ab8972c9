/*
 * Fills the available space with a vertically scrollable box whose only child is exactly one
 * viewport tall, with the empty-list icon centred inside it; the preview shows the loading state.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.touchDragScroll
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun RefreshableEmpty(loading: Boolean) = BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
    // Captured outside the scroll container, because inside verticalScroll the height constraint
    // becomes unbounded.
    val viewportHeight = maxHeight
    val ss = rememberScrollState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(ss)
            .touchDragScroll(ss),
        contentAlignment = Alignment.TopStart
    ) {
        // Matching the viewport height keeps the content from exceeding it, so the scroll range
        // stays zero while the box still fills the screen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(viewportHeight),
            contentAlignment = Alignment.Center
        ) {
            EmptyListIcon(loading = loading)
        }
    }
}

@Preview
@Composable
private fun RefreshableEmptyPreview() = PsPreview {
    RefreshableEmpty(loading = true)
}
