/*
 * Draws the rounded Campaign icon as a fixed 22 dp black glyph.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SosDialogCampaignIcon() {
    // The null content description makes the icon decorative to accessibility services. The
    // explicit black tint replaces the inherited content color, so the icon stays black on any
    // theme.
    Icon(
        imageVector = Icons.Rounded.Campaign,
        contentDescription = null,
        modifier = Modifier
            .size(22.dp),
        tint = Color.Black
    )
}
