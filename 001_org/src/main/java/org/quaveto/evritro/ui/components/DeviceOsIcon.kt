/*
 * Picks an icon for a DeviceOs, mixing Material rounded icons with the AppleLogo and WindowsLogo
 * vectors, and draws it as a decorative icon at the given size and tint; a preview shows Android
 * inside PsPreview.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Android
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Terminal
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.DeviceOs
import org.quaveto.evritro.ui.icons.AppleLogo
import org.quaveto.evritro.ui.icons.WindowsLogo
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun DeviceOsIcon(
    os: DeviceOs,
    size: Dp = 20.dp,
    tint: Color = Color.White,
    modifier: Modifier = Modifier,
) {
    val icon: ImageVector = when (os) {
        DeviceOs.ANDROID -> Icons.Rounded.Android
        // iOS and macOS share AppleLogo, so the icon alone cannot tell them apart; pair it with
        // text where that matters.
        DeviceOs.IOS -> AppleLogo
        DeviceOs.MACOS -> AppleLogo
        DeviceOs.WINDOWS -> WindowsLogo
        // Linux has no brand logo here and falls back to a generic terminal glyph.
        DeviceOs.LINUX -> Icons.Rounded.Terminal
        DeviceOs.WEB -> Icons.Rounded.Language
    }
    Icon(icon, null, modifier.size(size), tint)
}

@Composable
@Preview private fun DeviceOsIconPreview() {
    PsPreview {
        DeviceOsIcon(DeviceOs.ANDROID)
    }
}
