/*
 * Draws a small line-art icon for a SocialLink value on a square Compose canvas. Every coordinate
 * is written in grid units and multiplied by one scale factor, so the same shapes fit any
 * requested size. Each branch picks a set of shapes: outlines share one stroke whose width also
 * scales, while dots and closed regions pass no style and are filled. The preview draws every
 * entry in a row so they can be compared side by side.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.SocialLink
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun SocialGlyph(
    net: SocialLink,
    size: Dp = 48.dp,
    color: Color = Color.White
) {
    Canvas(Modifier.size(size)) {
        // Glyphs are laid out on a 24-unit grid scaled to the canvas width.
        val w = this.size.width
        // The size parameter shadows the draw scope's own size, hence this.size above; a canvas 96
        // px wide gives s = 4 px per unit.
        val s = w / 24f
        // Two units wide, centred on the path, so an outline at 4..20 covers 3..21.
        val stroke = Stroke(2f * s)
        when (net) {
            SocialLink.Instagram -> {
                // Rounded square outline spanning 4..20 units, a ring of radius 4 at the centre,
                // and a filled dot near the top-right corner.
                drawRoundRect(color, Offset(4f * s, 4f * s), Size(16f * s, 16f * s), CornerRadius(5f * s), stroke)
                drawCircle(color, 4f * s, Offset(12f * s, 12f * s), style = stroke)
                drawCircle(color, 1.2f * s, Offset(17f * s, 7f * s))
            }
            SocialLink.WhatsApp -> {
                // A ring of radius 9, plus a small closed triangle filled at the lower left.
                drawCircle(color, 9f * s, Offset(12f * s, 12f * s), style = stroke)
                drawPath(Path().apply {
                    moveTo(5.5f * s, 18.5f * s); lineTo(3.5f * s, 21f * s); lineTo(7f * s, 20f * s); close()
                }, color)
                // close() joins the last point back to (9, 8.5) so the region fills.
                drawPath(Path().apply {
                    moveTo(9f * s, 8.5f * s); cubicTo(9f * s, 14f * s, 10f * s, 15f * s, 15.5f * s, 15f * s)
                    lineTo(15.5f * s, 12.8f * s); lineTo(13.2f * s, 12f * s); lineTo(12f * s, 13.2f * s)
                    cubicTo(11f * s, 12.6f * s, 11.4f * s, 13f * s, 10.8f * s, 12f * s)
                    lineTo(12f * s, 10.8f * s); lineTo(11.2f * s, 8.5f * s); close()
                }, color)
            }
            SocialLink.TikTok -> {
                drawPath(Path().apply {
                    // Separate moveTo calls start a stem and a curve from the same top point; the
                    // dot below has its right edge at 9.5 + 3.5 = 13, touching the stem.
                    moveTo(13f * s, 4f * s); lineTo(13f * s, 15.5f * s)
                    moveTo(13f * s, 4f * s); cubicTo(13.5f * s, 7f * s, 15.5f * s, 8.5f * s, 18.5f * s, 8.8f * s)
                }, color, style = stroke)
                drawCircle(color, 3.5f * s, Offset(9.5f * s, 16f * s))
            }
            SocialLink.Facebook -> {
                drawRoundRect(color, Offset(4f * s, 4f * s), Size(16f * s, 16f * s), CornerRadius(4f * s), stroke)
                drawPath(Path().apply {
                    // The crossbar starts a new subpath so no line joins it to the stem.
                    moveTo(14.5f * s, 8.5f * s); lineTo(13.2f * s, 8.5f * s)
                    cubicTo(12.2f * s, 8.5f * s, 12f * s, 9f * s, 12f * s, 10f * s)
                    lineTo(12f * s, 19f * s)
                    moveTo(10f * s, 12.5f * s); lineTo(14.5f * s, 12.5f * s)
                }, color, style = stroke)
            }
            SocialLink.X -> {
                drawPath(Path().apply {
                    // Two diagonals that cross at (12, 12).
                    moveTo(6f * s, 5f * s); lineTo(18f * s, 19f * s)
                    moveTo(18f * s, 5f * s); lineTo(6f * s, 19f * s)
                }, color, style = stroke)
            }
            SocialLink.Revolut -> {
                drawPath(Path().apply {
                    // Stem, then a bowl whose curve returns to y = 12, then a leg from (12, 12) to
                    // (17, 20).
                    moveTo(7.5f * s, 20f * s); lineTo(7.5f * s, 4f * s); lineTo(13f * s, 4f * s)
                    cubicTo(17.5f * s, 4f * s, 17.5f * s, 12f * s, 13f * s, 12f * s)
                    lineTo(7.5f * s, 12f * s)
                    moveTo(12f * s, 12f * s); lineTo(17f * s, 20f * s)
                }, color, style = stroke)
            }
        }
    }
}

@Preview
@Composable
private fun SocialGlyphPreview() = PsPreview {
    Row(
        Modifier.fillMaxSize().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // entries yields each enum value in declaration order.
        SocialLink.entries.forEach { SocialGlyph(it, 48.dp) }
    }
}
