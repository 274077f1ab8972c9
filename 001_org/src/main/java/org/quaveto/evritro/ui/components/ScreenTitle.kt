/*
 * Draws a screen heading as large bold white text with fixed padding around it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * There is no maxLines or overflow setting, so a long title wraps onto more lines rather than
 * being cut off.
 */
@Composable
private fun ScreenTitle(title: String) = Text(
    text = title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
    color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold,
)
