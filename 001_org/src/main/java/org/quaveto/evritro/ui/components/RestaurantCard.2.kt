package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.staff_open_card

@Composable
private fun StaffMenuDialog(member: StaffMember, onDismiss: () -> Unit, onOpenCard: () -> Unit, onRemove: () -> Unit) {
    // Neither action calls onDismiss, so the caller must hide the dialog after handling a choice.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.clip(RoundedCornerShape(16.dp)).background(PsColors.surface).padding(vertical = 8.dp)
        ) {
            Text(member.name, color = PsColors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            Text(stringResource(Res.string.staff_open_card), color = Color.White,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenCard).padding(horizontal = 20.dp, vertical = 12.dp))
            Text(stringResource(Res.string.menu_delete), color = PsColors.danger,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onRemove).padding(horizontal = 20.dp, vertical = 12.dp))
        }
    }
}
