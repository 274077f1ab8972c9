/*
 * Draws a small rounded, clickable chip with an icon and a text label for a bug report action. The
 * active flag swaps its colours: an active chip is filled with amber and draws its icon and label
 * in black, while an inactive chip uses the theme's dark surface with amber content. The caller
 * owns the active state and reacts to taps through onClick.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun BugReportAction(
    icon: ImageVector,
    label: String,
    active: Boolean,
    onClick: () -> Unit
) {
    // Clipping comes before background so the fill follows the rounded corners, and clickable
    // comes before padding so the padded area is also part of the touch target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (active) amber else PsColors.surfaceDark)
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the label next to it already names the
        // action.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(BugReportConst.ICON_SIZE),
            tint = if (active) Color.Black else amber
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = label,
            color = if (active) Color.Black else amber,
            fontSize = 12.sp
        )
    }
}
