/*
 * Shows a modal that asks the user to approve a CLI action described by a CliApprovalAsk, with a
 * title, a warning, the action, an optional quoted preview and a numeric code field. The typed
 * code is kept in local state tied to the request, and pressing approve passes it to onApprove.
 * The deny button, back press and tapping outside all go to onDismiss. The dialog never hides
 * itself, so the caller decides when it leaves the composition.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.CliApprovalAsk
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cli_approval_code_hint
import evritro.shared.generated.resources.cli_approval_title
import evritro.shared.generated.resources.cli_approval_warning
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.takeover_deny

/**
 * Dialog de aprobacion CLI. Para aprobar, el usuario debe tener en el
 * campo un codigo de 6 digitos; el campo se precarga con
 * [CliApprovalAsk.codeHint] cuando existe.
 */
@Composable
fun CliApprovalDialog(
    ask: CliApprovalAsk,
    onApprove: (code: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // El codigo se precarga con [CliApprovalAsk.codeHint] y se reinicia
    // con cada nueva peticion (requestId).
    var code by remember(ask.requestId) { mutableStateOf(ask.codeHint ?: "") }
    // With default DialogProperties, back press and taps outside call onDismissRequest, so they
    // count as a denial just like the deny button.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(PsColors.surface)
                .border(2.dp, PsColors.online, RoundedCornerShape(20.dp))
                .padding(20.dp),
        ) {
            Text(
                text = stringResource(Res.string.cli_approval_title),
                color = PsColors.online,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(Res.string.cli_approval_warning),
                color = PsColors.textMuted,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = ask.action,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The preview line and its spacer appear only when the preview has visible text, so an
            // empty or whitespace-only preview leaves no gap.
            if (ask.preview.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "“${ask.preview}”",
                    color = PsColors.textBody,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(14.dp))
            Text(
                text = stringResource(Res.string.cli_approval_code_hint),
                color = PsColors.textMuted,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(6.dp))
            OutlinedTextField(
                value = code,
                onValueChange = { v -> if (v.length <= 6) code = v.filter { it.isDigit() } },
                modifier = Modifier.fillMaxWidth(),
                label = {},
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                ),
            )
            Spacer(Modifier.height(18.dp))
            // The deny button takes its natural width, and the weighted Box gives the approve
            // button all the remaining width in the row.
            Row(verticalAlignment = Alignment.Top) {
                TextButton(onClick = onDismiss) { Text(stringResource(Res.string.takeover_deny), color = PsColors.textMuted) }
                Spacer(Modifier.width(8.dp))
                Box(Modifier.weight(1f)) {
                    // onApprove receives the current field value but the dialog does not clear it.
                    // The code resets only when a new requestId arrives.
                    Button(
                        onClick = { onApprove(code) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = code.length == 6,
                        colors = ButtonDefaults.buttonColors(containerColor = PsColors.online),
                    ) { Text(stringResource(Res.string.ok)) }
                }
            }
        }
    }
}
