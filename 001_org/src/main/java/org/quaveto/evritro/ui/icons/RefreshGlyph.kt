/*
 * Draws the Material rounded refresh icon as a square of the given size and tint, defaulting to 16
 * dp and white.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/** Refresh glyph. */
@Composable
fun RefreshGlyph(size: Dp = 16.dp, color: Color = Color.White) {
    // The null content description leaves the icon decorative, so any label has to come from its
    // surroundings.
    Icon(
        imageVector = Icons.Rounded.Refresh,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

/**
 * Shows the 16 dp white default.
 */
@Preview
@Composable
private fun RefreshGlyphPreview() = PsPreview { RefreshGlyph() }
