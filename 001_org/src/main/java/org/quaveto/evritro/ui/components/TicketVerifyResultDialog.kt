/*
 * Shows the result of a ticket scan in a modal dialog. The dialog is tinted with one accent
 * colour, chosen only by whether an order entry was passed in. A found entry adds the buyer's name
 * and the order lines under the title. The caller owns visibility: both dismissal paths only
 * invoke onDismiss, so the caller must stop composing the dialog to close it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close
import evritro.shared.generated.resources.ticket_scan_invalid_title
import evritro.shared.generated.resources.ticket_scan_valid_title

/**
 * Modal card showing the verdict of a ticket scan: a check icon in the "online" accent when an
 * order entry was found, an error icon in the "danger" accent otherwise. For a valid ticket the
 * buyer's name (if not blank) and the order lines are shown. Dismissed via the dialog or the button.
 */
@Composable
fun TicketVerifyResultDialog(
    entry: OrderEntry?,
    buyerName: String?,
    onDismiss: () -> Unit,
) {
    // Validity depends only on entry, so a buyer name with a null entry still renders the invalid
    // verdict and the name is never shown.
    val isValid = entry != null
    val accent = if (isValid) PsColors.online else PsColors.danger
    // Back presses and outside taps go through onDismissRequest, and the button calls the same
    // onDismiss, so every way of closing reaches one callback.
    Dialog(onDismissRequest = onDismiss) {
        // Background and border use the same 16.dp shape, so the outline follows the rounded
        // corners; padding comes after the border, so content sits 20.dp inside the stroke.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PsColors.surface, RoundedCornerShape(16.dp))
                .border(2.dp, accent, RoundedCornerShape(16.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // No content description is given; the title text below states the verdict in words.
            Icon(
                imageVector = if (isValid) Icons.Rounded.CheckCircle else Icons.Rounded.Error,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = accent,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(
                    if (isValid) Res.string.ticket_scan_valid_title
                    else Res.string.ticket_scan_invalid_title,
                ),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = accent,
                textAlign = TextAlign.Center,
            )
            // Testing entry here rather than isValid lets Kotlin smart-cast entry to non-null for
            // the entry.order access below.
            if (entry != null) {
                Spacer(Modifier.height(10.dp))
                // Null, empty and whitespace-only names such as "  " are skipped entirely, while
                // the order lines below still render.
                buyerName?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Color.White, fontWeight = FontWeight.Bold)
                }
                Text(
                    text = entry.order.linesText(),
                    color = PsColors.textSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(14.dp))
            // The row holds a single button, so the 8.dp spacing only takes effect if more buttons
            // are added beside it.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onDismiss) {
                    DismissButtonLabel(accent)
                }
            }
        }
    }
}

@Preview
@Composable
private fun TicketVerifyResultDialogPreview() = PsPreview {
}

/** The dismiss button's label, in the verdict's [accent]. */
@Composable
private fun DismissButtonLabel(accent: Color) {
    // The label takes the verdict's accent, so the button matches the border and icon colour.
    Text(stringResource(Res.string.close), color = accent, fontWeight = FontWeight.Bold)
}
