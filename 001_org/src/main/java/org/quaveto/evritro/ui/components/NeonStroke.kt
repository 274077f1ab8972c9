/*
 * Adds a modifier that paints a glowing shape outline first and then the composable's own content,
 * so the content sits on top of the glow.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.theme.PsColors

const val DEFAULT_GLOW_RADIUS = 8.0f
const val MAX_GLOW_RADIUS = 16.0f
const val STROKE_RATIO = 1.5f

/** Glowing accent outline drawn behind the content. */
fun Modifier.neonStroke(
    color: Color = Color.Transparent,
    accentColor: Color = PsColors.accent,
    glowRadius: Float = DEFAULT_GLOW_RADIUS,
    shape: Shape = CircleShape,
) = drawWithContent {
    // The glow is drawn in accentColor and the inner fill in color, which defaults to transparent;
    // glowRadius is passed as the dp width.
    drawNeonStroke(accentColor, color, glowRadius.dp, shape = shape)
    drawContent()
}
