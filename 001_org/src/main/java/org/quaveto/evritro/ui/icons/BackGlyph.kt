package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBackIos
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/**
 * Flat white back chevron. Each call site decides its own size + tint
 * to fit the surrounding layout, but the shape is fixed.
 */
@Composable
fun BackGlyph(size: Dp = 24.dp, color: Color = Color.White) {
    // contentDescription is null, so screen readers skip the chevron; the clickable parent must
    // carry the label. AutoMirrored flips the arrow to point right in right-to-left layouts.
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBackIos,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

@Preview
@Composable
private fun BackGlyphPreview() {
    PsPreview {
        BackGlyph()
    }
}
