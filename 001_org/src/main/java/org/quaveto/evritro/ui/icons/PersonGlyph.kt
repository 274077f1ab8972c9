/*
 * Draws the Material rounded person icon as a square of the caller's size, tinted by default with
 * the theme's secondary text color rather than white.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/** Person/identity glyph. */
@Composable
fun PersonGlyph(size: Dp, color: Color = PsColors.textSecondary) {
    // Size has no default, so every caller must choose one; the null content description leaves
    // the icon out of accessibility announcements.
    Icon(
        imageVector = Icons.Rounded.Person,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

/**
 * Supplies 24 dp because size is required.
 */
@Preview
@Composable
private fun PersonGlyphPreview() = PsPreview { PersonGlyph(size = 24.dp) }
