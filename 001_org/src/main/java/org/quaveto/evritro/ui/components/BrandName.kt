/*
 * Renders text in the app's brand font, loaded from the generated resources. BrandName shows
 * "EvriTro" in the online color at 18 sp by default, and callers can override the text, color,
 * size and modifier.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.Font
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.app_label

/**
 * It is a composable because the resource Font is resolved during composition.
 */
@Composable
fun brandFontFamily(): FontFamily = FontFamily(Font(Res.font.app_label))

@Composable
fun BrandName(
    modifier: Modifier = Modifier,
    text: String = "EvriTro",
    color: Color = PsColors.online,
    fontSize: TextUnit = 18.sp,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = brandFontFamily(),
    )
}
