package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.business_unverified
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.restaurant_ico

/**
 * Warns that a business's company id was not found in the public registries (or is missing);
 * OK or dismissing calls [onDismiss], which the caller uses to warn only once per visit.
 */
@Composable
fun BusinessUnverifiedDialog(onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.widthIn(max = 340.dp)
                .background(PsColors.surface, RoundedCornerShape(16.dp))
                .border(1.dp, PsColors.danger, RoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("⚠ " + stringResource(Res.string.business_unverified), color = PsColors.danger, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(stringResource(Res.string.restaurant_ico) + ": " + stringResource(Res.string.business_unverified), color = Color.White, fontSize = 14.sp)
            PillButton(Res.string.ok, true, onDismiss)
        }
    }
}
