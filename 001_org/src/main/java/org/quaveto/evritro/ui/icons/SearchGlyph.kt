/*
 * Draws the Material rounded search icon as a square of the given size and tint, 16 dp and white
 * unless the caller overrides them.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/** Search glyph. */
@Composable
fun SearchGlyph(size: Dp = 16.dp, color: Color = Color.White) {
    // With no content description, accessibility services skip the icon, and the size applies to
    // width and height alike.
    Icon(
        imageVector = Icons.Rounded.Search,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

/**
 * Previews the defaults.
 */
@Preview
@Composable
private fun SearchGlyphPreview() = PsPreview { SearchGlyph() }
