/*
 * Paints the neon effect on desktop through Skia: a blurred stroke along the shape's outline, then
 * a filled copy of the same outline over it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.skiaPaint
import androidx.compose.ui.unit.Dp
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter

private const val BLUR_DIVISOR = 2.0f

fun ContentDrawScope.drawNeonStroke(
    color: Color,
    accentColor: Color,
    width: Dp,
    glowAlpha: Float = 1.0f,
    shape: Shape
) {
    val outline = shape.createOutline(size, layoutDirection, this)
    val canvas = drawContext.canvas

    val glowPaint = Paint().apply {
        style = PaintingStyle.Stroke
        // Converts the dp width to pixels so the stroke scales with density like the blur.
        strokeWidth = STROKE_RATIO * width.toPx()
        this.color = color.copy(alpha = glowAlpha)
        // The blur sigma is half the width in pixels. For example, 8 dp at density 2 is 16 px,
        // which gives a 24 px stroke and an 8 px blur.
        skiaPaint.maskFilter =
            MaskFilter.makeBlur(FilterBlurMode.NORMAL, width.toPx() / BLUR_DIVISOR)
    }
    canvas.drawOutline(outline, glowPaint)

    val fillPaint = Paint().apply {
        this.color = accentColor
        style = PaintingStyle.Fill
    }
    // Drawn after the glow, so an opaque fill hides the inner half of the stroke, which is
    // centered on the outline.
    canvas.drawOutline(outline, fillPaint)
}
