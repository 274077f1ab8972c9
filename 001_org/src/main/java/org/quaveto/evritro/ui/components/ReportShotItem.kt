/*
 * Draws one entry of a report-shot list as a 48 dp rounded black tile holding the shot's PNG,
 * cropped to fill, with a small close icon in the top-right corner. Each item must be a Pair whose
 * second value is the PNG bytes; the first value is not read here. Tapping the icon runs a
 * RemoveShotAction for this index, which asks the state to drop that shot.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.vm.AppState

private class ReportShotItem(
    private val items: List<Any?>,
    private val state: AppState,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Only the Pair type is checked here; a second value that is not a ByteArray fails on the
        // next line.
        @Suppress("UNCHECKED_CAST")
        val item = items[index] as Pair<Any?, ByteArray>
        val png = item.second
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.Black),
        ) {
            BytesImage(
                bytes = png,
                modifier = Modifier.size(48.dp),
                contentScale = ContentScale.Crop,
            )
            // The action is keyed on state and index, so it is rebuilt when either changes and
            // never removes a stale index.
            val remove =
                remember(state, index) {
                    RemoveShotAction(state, index)
                }
            Icon(
                Icons.Rounded.Close,
                contentDescription = null,
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.6f))
                        .clickable(onClick = remove),
                tint = Color.White,
            )
        }
    }
}
