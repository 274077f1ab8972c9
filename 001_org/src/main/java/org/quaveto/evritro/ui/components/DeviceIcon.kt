/*
 * Draws one Material rounded icon for a DeviceKind, sized and tinted by the caller (default 20 dp,
 * white); a preview shows the phone case inside PsPreview.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.Tablet
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.DeviceKind
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun DeviceIcon(
    kind: DeviceKind,
    size: Dp = 20.dp,
    tint: Color = Color.White,
    modifier: Modifier = Modifier,
) {
    // Used as a value, this when must cover every DeviceKind with no else branch, so adding a kind
    // breaks compilation until it gets an icon.
    val icon: ImageVector = when (kind) {
        DeviceKind.PHONE -> Icons.Rounded.Smartphone
        DeviceKind.TABLET -> Icons.Rounded.Tablet
        DeviceKind.DESKTOP -> Icons.Rounded.Computer
        DeviceKind.WEB -> Icons.Rounded.Language
    }
    // A null content description makes the icon decorative for accessibility; the size is appended
    // after the caller's modifier.
    Icon(icon, null, modifier.size(size), tint)
}

@Preview
@Composable private fun DeviceIconPreview() {
    PsPreview {
        DeviceIcon(DeviceKind.PHONE)
    }
}
