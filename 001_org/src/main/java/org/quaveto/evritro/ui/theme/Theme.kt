/*
 * Builds the app's dark Material 3 colour scheme from fixed PsColors surfaces and text colours,
 * takes the currently selected accent swatch as primary, and applies that scheme around the given
 * content.
 */
package org.quaveto.evritro.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

private val Bg = PsColors.Bg
private val Surface = PsColors.Surface
private val OnDark = PsColors.OnDark

private fun scheme(accent: Color) = darkColorScheme(
    primary = accent,
    onPrimary = Color.Black,
    background = Bg,
    onBackground = OnDark,
    surface = Surface,
    onSurface = OnDark,
    surfaceVariant = PsColors.ChipBg,
)

@Composable
fun PSiprTheme(content: @Composable () -> Unit) {
    isSystemInDarkTheme()
    val accent = PsColors.Online
    // The scheme is keyed on the accent, so it is rebuilt only when the swatch changes, not on
    // every recomposition.
    val colors = remember(accent) { scheme(accent) }
    MaterialTheme(colorScheme = colors, content = content)
}
