/*
 * Shows a plain alert telling the user that paid features cannot be used here, with a single close
 * button. Tapping outside the alert and pressing the button both call the same onDismiss, so the
 * caller only has to clear whatever flag shows it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close
import evritro.shared.generated.resources.subs_modal_title
import evritro.shared.generated.resources.subs_not_activated

/** Shown in place of the subscription modal where paid features are not offered. */
@Composable
fun PaidFeaturesUnavailableDialog(onDismiss: () -> Unit) {
    // Colors come from PsColors rather than from the Material theme defaults.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = PsColors.surface,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.close), color = PsColors.accent) }
        },
        title = { Text(stringResource(Res.string.subs_modal_title), color = Color.White) },
        text = { Text(stringResource(Res.string.subs_not_activated), color = PsColors.textSecondary) },
    )
}
