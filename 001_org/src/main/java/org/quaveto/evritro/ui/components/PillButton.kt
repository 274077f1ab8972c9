/*
 * Draws a full-width rounded button with a label from a string resource. The enabled flag sets
 * both its look (amber fill and black text, or the theme's muted colours) and whether it reacts to
 * clicks.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Простая кнопка: либо `amber`-заливка (когда `enabled`), либо muted-фон.
 */
@Composable
internal fun PillButton(label: StringResource, enabled: Boolean, onClick: () -> Unit) {
    // Clip comes before background so the fill takes the 20.dp rounded shape. Clickable comes
    // before padding so taps on the padding also count. When enabled is false, clickable ignores
    // taps and onClick never runs.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (enabled) amber else PsColors.tileBg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // A single line with no soft wrap: a long translation is cut with an ellipsis instead of
        // making the button taller.
        Text(
            text = stringResource(label),
            color = if (enabled) Color.Black else PsColors.textMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}
