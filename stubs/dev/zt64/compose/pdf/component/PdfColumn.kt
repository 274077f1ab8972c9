// Stand-in for compose-pdf (dev.zt64.compose.pdf), which no registry here serves: a scrolling
// column of a PdfState's pages, each rendered by icepdf-core and shown as wide as the column.
package dev.zt64.compose.pdf.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import dev.zt64.compose.pdf.PdfState

/**
 * Shows every page of [state] one under another. A page is rendered at [zoom] times its size in
 * points at the screen density, so zooming in renders sharper pages. A document that can't be
 * opened shows no pages.
 */
@Composable
fun PdfColumn(state: PdfState, modifier: Modifier = Modifier, zoom: Float = 1f) {
    val pages by produceState(emptyList<Size>(), state) {
        value = runCatching { state.pageSizes() }.getOrDefault(emptyList())
    }
    val pixelsPerPoint = LocalDensity.current.density * zoom
    LazyColumn(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        itemsIndexed(pages) { index, page ->
            val image by produceState<ImageBitmap?>(null, state, index, pixelsPerPoint) {
                value = runCatching { state.renderPage(index, pixelsPerPoint) }.getOrNull()
            }
            // A page without a usable size is shown square.
            val ratio = (page.width / page.height).takeIf { it.isFinite() && it > 0f } ?: 1f
            Box(Modifier.fillMaxWidth().aspectRatio(ratio).background(Color.White)) {
                image?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds) }
            }
        }
    }
}
