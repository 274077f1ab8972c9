/*
 * Shows a dialog that asks for a backup password, optionally twice, and passes the first entry to
 * onSave when the save button is pressed. Both entries are held in remembered Compose state inside
 * BackupPasswordDialog. Each PasswordField reports edits through its onChange lambda, which writes
 * back into that state and triggers recomposition. The mismatch warning and the save button's
 * enabled flag are recomputed from the two entries on each recomposition. The small label helpers
 * supply the localized title and button texts.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.backup_password_hint
import evritro.shared.generated.resources.backup_password_mismatch
import evritro.shared.generated.resources.backup_password_repeat
import evritro.shared.generated.resources.backup_password_setting
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.save

@Composable
fun BackupPasswordDialog(
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
    confirm: Boolean = true,
) {
    var pw1 by remember { mutableStateOf("") }
    // When confirm is false the repeat field is never shown, so pw2 stays empty and the checks
    // below ignore it.
    var pw2 by remember { mutableStateOf("") }
    // The warning waits until the repeat field has text: pw1 "abc" with pw2 "ab" shows it, while
    // pw1 "abc" with an empty pw2 does not.
    val mismatch = confirm && pw2.isNotEmpty() && pw1 != pw2
    // Save is enabled only when the first entry is non-empty and, with confirm on, both entries
    // match exactly; with confirm off, any non-empty entry can be saved.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { titleLabel() },
        text = {
            Column {
                PasswordField(pw1, stringResource(Res.string.backup_password_hint), { pw1 = it })
                Spacer(Modifier.height(8.dp))
                if (confirm) {
                    PasswordField(pw2, stringResource(Res.string.backup_password_repeat), { pw2 = it })
                }
                // The extra spacer sits inside this branch so the gap appears only together with
                // the warning.
                if (mismatch) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(Res.string.backup_password_mismatch),
                        color = PsColors.danger,
                        fontSize = 12.sp,
                    )
                }
            }
        },
        confirmButton = {
            val canConfirm = pw1.isNotEmpty() && (!confirm || pw1 == pw2)
            TextButton(onClick = { onSave(pw1) }, enabled = canConfirm) { confirmLabel() }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { cancelLabel() }
        },
        containerColor = PsColors.surface,
    )
}

@Composable
private fun PasswordField(value: String, placeholder: String, onChange: (String) -> Unit) {
    // Box stacks its children, so the placeholder and the text field share the same padded,
    // rounded area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(chipBg)
            .padding(12.dp),
    ) {
        // The placeholder shows only while the field is empty, and the first keystroke removes it.
        if (value.isEmpty()) {
            Text(placeholder, color = Color.Gray)
        }
        // Pasted text longer than the limit is truncated rather than rejected, so a 70-character
        // paste keeps its first 64 characters.
        BasicTextField(
            value = value,
            // input is capped at 64 characters
            onValueChange = { onChange(it.take(64)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color.White),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            cursorBrush = SolidColor(Color.White),
        )
    }
}

/** The dialog's title. */
@Composable
private fun titleLabel() = Text(stringResource(Res.string.backup_password_setting), color = Color.White)

/** The save button's label. */
@Composable
private fun confirmLabel() = Text(stringResource(Res.string.save), color = PsColors.accent)

/** The cancel button's label. */
@Composable
private fun cancelLabel() = Text(stringResource(Res.string.cancel), color = PsColors.textSecondary)
