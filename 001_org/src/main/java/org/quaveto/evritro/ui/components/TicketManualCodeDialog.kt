/*
 * Shows a modal dialog with one single-line text field. The typed text lives only in this
 * composable's remembered state and reaches the caller only through onSubmit, from the OK button.
 * Cancel and any outside dismissal both go to onDismiss. The dialog never hides itself, so closing
 * it after onSubmit or onDismiss is up to the caller, which must stop composing it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.enter_code
import evritro.shared.generated.resources.ok

/**
 * Dialog for typing a ticket's code (or a partner code) where no camera scan is available.
 * [onSubmit] gets the text as typed; a blank entry keeps the dialog open.
 */
@Composable
fun TicketManualCodeDialog(onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
    // The value is kept with remember, not rememberSaveable, so it starts empty whenever the
    // dialog enters composition again and is lost if the activity is recreated.
    var code by remember { mutableStateOf("") }
    // A tap outside or a back press calls the same onDismiss as Cancel, so the caller cannot tell
    // these apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = PsColors.surface,
        confirmButton = {
            TextButton(onClick = { if (code.isNotBlank()) onSubmit(code) }, modifier = Modifier.testTag("ticketCodeOk")) {
                // isNotBlank rejects empty and whitespace-only entries, but accepted text is
                // passed untrimmed, so any surrounding spaces reach onSubmit.
                Text(stringResource(Res.string.ok), color = PsColors.accent)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel), color = PsColors.textSecondary) }
        },
        title = { Text(stringResource(Res.string.enter_code), color = Color.White) },
        text = {
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg).padding(12.dp)) {
                // BasicTextField has no decoration or theme colours of its own. The Box around it
                // supplies the rounded chipBg background and padding, and the white text and
                // cursor are set here. UI tests find the field by the ticketCode tag and the
                // button by ticketCodeOk, so renaming either tag breaks them.
                BasicTextField(
                    value = code,
                    onValueChange = { code = it },
                    modifier = Modifier.fillMaxWidth().testTag("ticketCode"),
                    singleLine = true,
                    textStyle = TextStyle(color = Color.White),
                    cursorBrush = SolidColor(Color.White),
                )
            }
        },
    )
}
