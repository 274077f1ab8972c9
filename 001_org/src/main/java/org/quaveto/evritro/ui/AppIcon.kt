package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/** The app's icons that [AppIcon] draws, by name. */
object AppIcons {
    val Close: ImageVector = Icons.Rounded.Close
}

/** The icon [name] in [color] at [size]; [glyph] describes it when no [contentDescription] is given. */
@Composable
fun AppIcon(name: ImageVector, glyph: String, color: Color, size: Dp, contentDescription: String? = null) {
    Icon(name, contentDescription ?: glyph, tint = color, modifier = Modifier.size(size))
}
