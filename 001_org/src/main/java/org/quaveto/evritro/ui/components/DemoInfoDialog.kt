package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.DemoMode
import org.quaveto.evritro.core.DemoTier
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.demo_button
import evritro.shared.generated.resources.demo_restricted

/**
 * What the demo account of tier [tier] is: its name, its profile text and that the demo limits
 * hold. Confirming calls [onStart]; dismissing does the same, as the demo was already chosen.
 */
@Composable
fun DemoInfoDialog(tier: DemoTier, onStart: () -> Unit) {
    AlertDialog(
        onDismissRequest = onStart,
        containerColor = PsColors.surface,
        confirmButton = {
            TextButton(onClick = onStart) { Text(stringResource(Res.string.demo_button), color = PsColors.accent) }
        },
        title = { Text(DemoMode.displayName(tier), color = Color.White) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(DemoMode.BIO, color = Color.White, fontSize = 14.sp)
                Text(stringResource(Res.string.demo_restricted), color = PsColors.textSecondary, fontSize = 13.sp)
            }
        },
    )
}
