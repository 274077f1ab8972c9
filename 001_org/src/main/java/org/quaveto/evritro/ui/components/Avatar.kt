/*
 * Draws a circular, clickable avatar from optional image bytes, with an optional status dot in the
 * corner. An outer box sized to `size` takes the clicks. Inside it, a clipped circle holds the
 * tile background, the border and a `BytesImage` that crops the bytes to fill the circle. When
 * `online` is true, a small circle in `dotColor` is drawn over the bottom-right corner.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.icons.PersonGlyph
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun Avatar(
    thumb: ByteArray?,
    size: Dp,
    online: Boolean,
    dotColor: Color = PsColors.statusOnline,
    borderColor: Color = PsColors.frame,
    onClick: () -> Unit,
) {
    // The outer box is not clipped, so the status dot can sit on the circle's edge at the corner.
    Box(
        modifier = Modifier.size(size).clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Clipping comes before the background so the tile color fills only the circle, and the
        // border is drawn on top of it.
        Box(
            modifier = Modifier.fillMaxSize()
                .clip(CircleShape)
                .background(PsColors.tileBg)
                .border(1.5.dp, borderColor, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The trailing lambda draws a glyph at half the avatar's size, so a 60.dp avatar gets
            // a 30.dp glyph.
            BytesImage(thumb, Modifier.fillMaxSize(), ContentScale.Crop) {
                PersonGlyph(size * 0.5f)
            }
        }
        if (online) {
            // The dot's diameter is 26% of the avatar, so 60.dp gives 15.6.dp. It is declared
            // after the circle, so it draws over it.
            Box(
                modifier = Modifier.align(Alignment.BottomEnd)
                    .size(size * 0.26f)
                    .clip(CircleShape)
                    .background(dotColor),
            )
        }
    }
}

@Preview
@Composable
private fun AvatarPreview() = PsPreview {
    Avatar(thumb = null, size = 60.dp, online = true, onClick = {})
}
