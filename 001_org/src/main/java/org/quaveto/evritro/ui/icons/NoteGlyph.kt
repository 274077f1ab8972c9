/*
 * Draws the Material rounded music-note icon as a square of the given size in the given tint,
 * defaulting to 20 dp and white.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/** Musical-note glyph. */
@Composable
fun NoteGlyph(size: Dp = 20.dp, color: Color = Color.White) {
    // A null content description marks the icon as decorative, so screen readers skip it.
    Icon(
        imageVector = Icons.Rounded.MusicNote,
        contentDescription = null,
        modifier = Modifier.size(size),
        tint = color,
    )
}

/**
 * Renders the glyph at its defaults inside the preview wrapper.
 */
@Preview
@Composable
private fun NoteGlyphPreview() = PsPreview { NoteGlyph() }
