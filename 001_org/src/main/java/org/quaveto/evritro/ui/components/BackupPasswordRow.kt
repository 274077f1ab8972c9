/*
 * Draws a full-width, rounded, tappable row for the backup password setting, taking its geometry
 * from BackupPasswordRowLayout. The whole row calls onEdit when tapped. The action label picks its
 * string from hasPassword: true shows backup_password_change and false shows backup_password_set.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.backup_password_change
import evritro.shared.generated.resources.backup_password_set
import evritro.shared.generated.resources.backup_password_setting

@Composable
fun BackupPasswordRow(hasPassword: Boolean, onEdit: () -> Unit) {
    // Modifier order matters here: clip comes before background and clickable so that the fill and
    // the touch ripple follow the rounded corners. Padding comes last, so it insets only the text
    // while the padded area still responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(BackupPasswordRowLayout.RADIUS_DP.dp))
            .background(chipBg)
            .clickable(onClick = onEdit)
            .padding(
                horizontal = BackupPasswordRowLayout.PAD_H_DP.dp,
                vertical = BackupPasswordRowLayout.PAD_V_DP.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1f makes this label take all spare width, which pushes the action text to
        // the right edge.
        Text(
            stringResource(Res.string.backup_password_setting),
            color = Color.White,
            modifier = Modifier.weight(1f),
        )
        Text(
            stringResource(
                if (hasPassword) Res.string.backup_password_change else Res.string.backup_password_set,
            ),
            color = amber,
            fontSize = BackupPasswordRowLayout.ACTION_SP.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
