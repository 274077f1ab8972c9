/*
 * Renders a profile text input: a gray label row sits above a rounded, padded box that holds a
 * BasicTextField. The field is controlled, so it shows whatever value the caller passes and
 * reports each edit through onChange after truncating it. The caller has to store that value and
 * recompose. Two previews show a single-line variant and a four-line variant.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

/**
 * A labelled text field on a rounded background. Input is always capped at [maxLength];
 * multi-line fields also show a live "length/max" counter in the label row.
 */
@Composable
fun ProfileField(
    label: String,
    value: String,
    singleLine: Boolean = true,
    lines: Int = 1,
    maxLength: Int = 100,
    onChange: (String) -> Unit,
) {
    Column {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(label, color = Color.Gray, fontSize = 12.sp)
            // The counter and the larger corner radius depend on lines, not on singleLine, so a
            // field with singleLine = false and lines = 1 shows no counter.
            if (lines > 1) {
                // The weighted spacer takes up the free width, which pushes the counter to the
                // right edge of the row.
                Spacer(Modifier.weight(1f))
                Text("${value.length}/$maxLength", color = Color.Gray, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(4.dp))
        val shape = RoundedCornerShape(if (lines > 1) 16.dp else 12.dp)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(chipBg)
                .padding(12.dp),
        ) {
            // Edits are cut with take, so pasting 150 characters into a field with maxLength 100
            // passes only the first 100 to onChange. A longer value supplied by the caller is
            // shown as is, and the counter would then read, for example, 120/100.
            BasicTextField(
                value = value,
                onValueChange = { onChange(it.take(maxLength)) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.White),
                singleLine = singleLine,
                maxLines = if (singleLine) 1 else lines,
                minLines = lines,
                cursorBrush = SolidColor(Color.White),
            )
        }
    }
}

@Preview
@Composable
private fun ProfileFieldPreview() {
    PsPreview {
        ProfileField("Name", "Alex Example", onChange = { })
    }
}

@Preview
@Composable
private fun ProfileFieldMultilinePreview() {
    PsPreview {
        // Passing lines = 4 and maxLength = 200 makes the counter appear and keeps the box at
        // least four lines tall.
        ProfileField("About you", "Like my profile since I stopped recording. The viral side was not the goal.", singleLine = false, lines = 4, maxLength = 200, onChange = { })
    }
}
