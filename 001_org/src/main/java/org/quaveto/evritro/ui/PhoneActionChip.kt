/*
 * Draws a small tappable pill: a 14 dp icon and a bold 12 sp label in black on a translucent,
 * rounded black backdrop. The caller supplies the icon, the text and the click handler, and the
 * chip keeps no state of its own.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun PhoneActionChip(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // Clip comes first so the fill and the click ripple follow the 10 dp corners; clickable comes
    // before padding so the padded area also takes taps.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so accessibility relies on the label beside it.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Color.Black,
        )
        // Leaves a 5 dp gap between the icon and the label.
        Spacer(Modifier.width(5.dp))
        Text(
            text = label,
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Shows the chip with a phone icon and the label "Appeler"; taps do nothing here.
 */
@Preview
@Composable
private fun PhoneActionChipPreview() {
    PsPreview {
        PhoneActionChip(
            icon = Icons.Rounded.Phone,
            label = "Appeler",
            onClick = {},
        )
    }
}
