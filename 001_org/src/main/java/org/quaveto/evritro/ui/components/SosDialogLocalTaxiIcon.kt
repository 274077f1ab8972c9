/*
 * Draws the rounded LocalTaxi icon with the same 22 dp size and black tint as
 * SosDialogCampaignIcon.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SosDialogLocalTaxiIcon() {
    // Because the tint is set to black, the icon ignores LocalContentColor. The null content
    // description means screen readers announce nothing for it.
    Icon(
        imageVector = Icons.Rounded.LocalTaxi,
        contentDescription = null,
        modifier = Modifier
            .size(22.dp),
        tint = Color.Black,
    )
}
