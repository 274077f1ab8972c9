/*
 * Shows a modal dialog with a bold one-line title above a list of labelled actions separated by
 * faint dividers. Tapping a label runs its action and then calls onDismiss, so callers never close
 * the dialog themselves after a choice. Tapping outside the dialog or pressing back also calls
 * onDismiss.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview

/**
 * Options appear in list order, and an empty list leaves only the title. Duplicate labels are
 * allowed, because each row is bound to its own lambda.
 */
@Composable
fun RowMenuDialog(
    title: String, options: List<Pair<String, () -> Unit>>,
    onDismiss: () -> Unit
) = Dialog(onDismissRequest = onDismiss) {
    // Clipping comes before background, so the fill follows the rounded corners instead of a
    // square box.
    Column(
        modifier = Modifier.clip(RoundedCornerShape(16.dp))
            .background(amber)
            .padding(horizontal = 0.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title, modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            color = Color.Black, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        options.forEach { (label, action) ->
            HorizontalDivider(color = Color.Black.copy(alpha = 0.15f))
            // The action runs before onDismiss, so the caller's work starts before the dialog is
            // removed. Because clickable comes before padding, the whole padded full-width row
            // responds to taps, not just the text.
            Text(
                text = label,
                modifier = Modifier.fillMaxWidth()
                    .clickable { action(); onDismiss() }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                color = Color.Black, fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Preview
@Composable
private fun RowMenuDialogPreview() = PsPreview {
    RowMenuDialog(
        "Actions",
        listOf(
            "Download audio" to {},
        )
    ) { }
}
