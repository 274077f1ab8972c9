/*
 * Shows a PDF in a vertically scrolling column that can be pinched to zoom, keeping one zoom
 * factor in local state that both widens the pages and turns on horizontal scrolling.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import dev.zt64.compose.pdf.PdfState
import dev.zt64.compose.pdf.component.PdfColumn
import org.quaveto.evritro.ui.components.pinchZoom

@Composable
fun ZoomablePdfColumn(state: PdfState, modifier: Modifier = Modifier.Companion) {
    // Zoom starts at 1, the viewport width, and is remembered across recompositions.
    var zoom by remember { mutableStateOf(1f) }
    // pinchZoom gets a read lambda and a write lambda, so it reads and updates this same state.
    BoxWithConstraints(modifier.pinchZoom({ zoom }, { zoom = it })) {
        // Pages are laid out wider than the viewport when zoomed in, so horizontal scrolling is enabled then.
        val pageWidth = maxWidth * zoom
        // At zoom 2 on a 400 dp viewport, pages are 800 dp wide and this state scrolls across the
        // extra 400 dp.
        val horizontalScroll = rememberScrollState()
        Box(
            modifier = Modifier.Companion.fillMaxSize()
                .horizontalScroll(horizontalScroll, enabled = zoom > 1f)
        ) {
            PdfColumn(
                state,
                Modifier.Companion.width(pageWidth).fillMaxHeight(),
                zoom,
            )
        }
    }
}
