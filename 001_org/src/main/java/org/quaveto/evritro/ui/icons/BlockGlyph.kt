/*
 * Draws the rounded Material block icon as a decorative Compose Icon of square size, with a
 * preview using its defaults.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/**
 * Block icon (`Icons.Rounded.Block` — circle with slash). White by
 * default, sized to the request.
 */
@Composable
fun BlockGlyph(size: Dp = 24.dp, color: Color = Color.White) {
    // With a null contentDescription, accessibility services treat the icon as decorative, so any
    // label must come from the enclosing element.
    Icon(
        imageVector = Icons.Rounded.Block,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

@Preview
@Composable
private fun BlockGlyphPreview() {
    PsPreview {
        // Called with no arguments, so the preview shows 24.dp in white.
        BlockGlyph()
    }
}
