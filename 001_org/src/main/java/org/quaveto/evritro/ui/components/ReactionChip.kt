/*
 * Draws a small round, clickable reaction badge and previews it. ReactionChip picks the fill from
 * whether the reaction is the user's own, clips a fixed 24dp row to a circle, outlines it, and
 * centres a white icon chosen from the emoji string.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.icons.reactionIcon
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/** Круглая плашка реакции с иконкой для эмодзи; цвет фона зависит от [mine]. */
@Composable
fun ReactionChip(emoji: String, mine: Boolean, onClick: () -> Unit) {
    // The user's own reaction gets amber; any other uses the incoming bubble colour.
    val bckColor = if (mine) amber else PsColors.incomingBubble
    // Clipping comes before background so the fill is circular. Padding comes after clickable, so
    // the whole circle stays tappable and only the icon is inset.
    Row(
        modifier = Modifier.size(24.dp)
            .clip(CircleShape).background(bckColor)
            .border(
                width = 1.dp,
                color = PsColors.surfaceDark,
                shape = CircleShape
            )
            .clickable(onClick = { onClick() })
            .padding(horizontal = 5.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription leaves the icon out of accessibility announcements, and the
        // white tint replaces the vector's own colours.
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = reactionIcon(emoji),
            tint = Color.White,
            contentDescription = null,
        )
    }
}

@Preview
@Composable
private fun ReactionChipPreview() {
    // PsPreview wraps the chip in a preview setting.
    PsPreview {
        ReactionChip(emoji = "\uD83D\uDC4D", mine = true, onClick = {})
    }
}
