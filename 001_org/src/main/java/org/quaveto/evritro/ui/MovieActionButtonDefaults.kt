/*
 * Draws a round icon button: a 36 dp circle of translucent black with a centered 20 dp white icon,
 * and a click anywhere on it calls onClick.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Hintergrund-Deckkraft der Film-Aktions-Buttons. */
private object MovieActionButtonDefaults {
    /**
     * At alpha 0.5 the black disc is half transparent, so content underneath shows through.
     */
    const val BG_ALPHA = 0.5f
}

/** A round action button over a movie's preview card: [icon] on a half-opaque black disc. */
@Composable
internal fun MovieActionButton(icon: ImageVector, desc: String, onClick: () -> Unit) {
    // Clip comes before background and clickable, so the fill and the click ripple are drawn
    // inside the circle.
    Box(
        Modifier.size(36.dp).clip(CircleShape).background(Color.Black.copy(alpha = MovieActionButtonDefaults.BG_ALPHA))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, desc, Modifier.size(20.dp), tint = Color.White) }
}
