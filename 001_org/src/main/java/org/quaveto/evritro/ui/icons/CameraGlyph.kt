/*
 * Draws the rounded Material camera icon as a decorative tinted Compose Icon, defaulting to 22 dp
 * rather than 24 dp, with a preview wrapper.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/** Camera icon, white by default. */
@Composable
fun CameraGlyph(size: Dp = 22.dp, color: Color = Color.White) {
    // Modifier.size sets width and height alike, so the default gives a 22×22 dp box, and tint
    // recolours the whole vector.
    Icon(
        imageVector = Icons.Rounded.PhotoCamera,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

@Preview
@Composable
private fun CameraGlyphPreview() {
    PsPreview {
        // Uses the defaults of 22.dp in white.
        CameraGlyph()
    }
}
