/*
 * Draws one rating star as a Material rounded icon, with solid artwork when filled is true and
 * outline artwork otherwise, at the caller's tint and size. The private preview shows both states
 * side by side.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/** Oceňovací hvězda — vyplněná vs obrys, podle stavu. */
@Composable
fun StarGlyph(
    filled: Boolean,
    color: Color,
    size: Dp = 24.dp,
) {
    // A null contentDescription makes the star decorative, so any spoken rating has to come from
    // the surrounding element.
    Icon(
        imageVector = if (filled) Icons.Rounded.Star else Icons.Rounded.StarBorder,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

@Preview
@Composable
private fun StarGlyphPreview() {
    PsPreview {
        // The 16 dp gap keeps the two 28 dp stars apart so the filled and outline artwork can be
        // compared.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            StarGlyph(filled = true, color = Color.White, size = 28.dp)
            StarGlyph(filled = false, color = Color.White, size = 28.dp)
        }
    }
}
