/*
 * Shows a modal dialog where the user types a topic and confirms it with an add button. The typed
 * text lives only in this composable's remembered state, so the dialog starts empty each time it
 * enters composition. On confirm the text goes to onAdd, whose Boolean result decides whether
 * onDismiss closes the dialog. A rejected topic leaves the dialog open with the text kept.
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.add
import evritro.shared.generated.resources.chip_topic
import evritro.shared.generated.resources.topic_add_hint

/**
 * onAdd receives the text exactly as typed, untrimmed, and must return true for the dialog to
 * close.
 */
@Composable
fun TopicAddDialog(
    onAdd: (String) -> Boolean,
    onDismiss: () -> Unit
) {
    // Remembered per composition, so the text resets when the dialog leaves and re-enters
    // composition.
    var topic by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = PsColors.surface,
        confirmButton = {
            TextButton(onClick = {
                // A blank topic just closes; otherwise close only when the topic was accepted.
                if (topic.isBlank() || onAdd(topic)) onDismiss()
            }) { Text(stringResource(Res.string.add), color = PsColors.accent) }
        },
        title = { Text(stringResource(Res.string.chip_topic), color = Color.White) },
        text = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(chipBg)
                    .padding(12.dp)
            ) {
                // The hint sits under the text field in the same Box and acts as a placeholder
                // only while nothing is typed; even a single space hides it.
                if (topic.isEmpty()) {
                    Text(
                        stringResource(Res.string.topic_add_hint),
                        color = Color.Gray
                    )
                }
                // Input past 30 characters is cut off, so pasting 40 characters keeps only the
                // first 30.
                BasicTextField(
                    value = topic,
                    onValueChange = { topic = it.take(30) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = TextStyle(color = Color.White),
                    cursorBrush = SolidColor(Color.White)
                )
            }
        }
    )
}
