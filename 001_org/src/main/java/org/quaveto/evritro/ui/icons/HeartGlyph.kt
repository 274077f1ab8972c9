/*
 * Draws a heart that blends from outline to filled by stacking two Material heart icons in one
 * square box. The filled icon fades in with fillAlpha, and the outline is drawn over it until
 * fillAlpha reaches 1.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/**
 * Heart drawn as the Material "favorite" glyphs stacked (outline + filled)
 * so it can cross-fade between the two.
 *
 * @param fillAlpha 0 = outline only, 1 = fully filled
 */
@Composable
fun HeartGlyph(
    fillAlpha: Float,
    color: Color = Color.White,
    size: Dp = 24.dp,
) {
    // Both icons fill the same square, so they overlap exactly.
    Box(Modifier.size(size), contentAlignment = Alignment.TopStart) {
        // The filled layer is skipped at 0 rather than drawn fully transparent; at 0.5 it shows at
        // half opacity under the outline.
        if (fillAlpha > 0f) {
            Icon(
                imageVector = Icons.Rounded.Favorite,
                contentDescription = null,
                tint = color,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = fillAlpha },
            )
        }
        // The outline is composed second, so it sits on top; only at 1 or above is it dropped,
        // leaving the solid heart alone.
        if (fillAlpha < 1f) {
            Icon(
                imageVector = Icons.Rounded.FavoriteBorder,
                contentDescription = null,
                tint = color,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * This preview shows the fully filled end, and the next one shows the outline-only end.
 */
@Preview
@Composable
private fun HeartGlyphPreview() = PsPreview { HeartGlyph(fillAlpha = 1f) }

@Preview
@Composable
private fun HeartGlyphOutlinePreview() = PsPreview { HeartGlyph(fillAlpha = 0f) }
