/*
 * Draws the Material rounded delete icon at a caller-chosen size and tint, 11 dp and white by
 * default. The preview enlarges it to 16 dp so it can be seen.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/** Ikona smazání — Material Rounded Delete, výchozí velikost 11 dp, bílá. */
@Composable
fun TrashGlyph(
    size: Dp = 11.dp,
    color: Color = Color.White,
) {
    // A null contentDescription marks the icon as decorative, so any spoken label must come from
    // the element around it.
    Icon(
        imageVector = Icons.Rounded.Delete,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

@Preview
@Composable
private fun TrashGlyphPreview() {
    PsPreview { TrashGlyph(size = 16.dp) }
}
