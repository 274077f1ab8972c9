package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.DemoMode
import org.quaveto.evritro.core.DemoTier
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.demo_button

/** Chooser of the demo account's tier; [onPick] gets the tier tapped. */
@Composable
fun DemoTierDialog(onPick: (DemoTier) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = PsColors.surface,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel), color = PsColors.textSecondary) }
        },
        title = { Text(stringResource(Res.string.demo_button), color = Color.White) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DemoTier.entries.forEach { t ->
                    Text(
                        DemoMode.displayName(t),
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg)
                            .clickable { onPick(t) }.padding(14.dp),
                        color = Color.White, fontSize = 15.sp,
                    )
                }
            }
        },
    )
}
