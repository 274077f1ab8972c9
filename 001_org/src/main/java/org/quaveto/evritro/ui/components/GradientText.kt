package org.quaveto.evritro.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors

/** The text of [label] painted with a gradient from the accent amber to the brand gold, as a secondary button label. */
@Composable
fun GradientText(label: StringResource) {
    Text(
        stringResource(label),
        style = TextStyle(brush = Brush.horizontalGradient(listOf(amber, PsColors.Accent)), fontWeight = FontWeight.Bold),
    )
}
