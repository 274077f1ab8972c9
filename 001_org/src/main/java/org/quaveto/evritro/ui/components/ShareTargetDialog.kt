/*
 * Shows a modal Compose dialog in which the user edits an album name and picks one of two share
 * actions. The edited text lives only in local state inside the dialog. Each action button passes
 * the cleaned name to its own callback, and the caller decides what to do next. The privateTl flag
 * changes only the body text and the label of the first button. The preview at the end renders the
 * dialog with its default flag.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.share_target_album
import evritro.shared.generated.resources.share_target_body
import evritro.shared.generated.resources.share_target_body_private
import evritro.shared.generated.resources.share_target_global
import evritro.shared.generated.resources.share_target_title
import evritro.shared.generated.resources.share_to_private_wall

/**
 * Dialog asking where to share. The user may edit the album name (a blank
 * entry falls back to [initialName]) and then either share globally (or to
 * the private wall when [privateTl] is set) or file the item in the album only.
 */
@Composable
fun ShareTargetDialog(
    initialName: String,
    onGlobal: (String) -> Unit,
    onAlbumOnly: (String) -> Unit,
    onDismiss: () -> Unit,
    privateTl: Boolean = false,
) {
    // remember has no key, so if the caller passes a different initialName while the dialog stays
    // on screen, the field keeps its current text; only the placeholder and the blank fallback
    // pick up the new value.
    var name by remember { mutableStateOf(initialName) }
    // A back press or a tap outside calls only onDismiss. Neither share callback runs, and neither
    // button calls onDismiss, so the caller must close the dialog after a choice.
    Dialog(onDismissRequest = onDismiss) {
        // clip comes before background so the fill gets rounded corners. padding comes last so the
        // content sits 20dp inside the border.
        Column(
            modifier = Modifier
                .hideKeyboardOnTap()
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.surface)
                .border(2.dp, amber, RoundedCornerShape(16.dp))
                .padding(20.dp),
        ) {
            Text(stringResource(Res.string.share_target_title), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(if (privateTl) Res.string.share_target_body_private else Res.string.share_target_body),
                color = PsColors.textSecondary, fontSize = 13.sp,
            )
            Spacer(Modifier.height(12.dp))
            // The placeholder shows initialName only while the field is empty, which is the same
            // value the buttons fall back to.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                placeholder = { Text(initialName) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                    cursorColor = amber, focusedBorderColor = amber, unfocusedBorderColor = PsColors.textSecondary,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(20.dp))
            // The name is trimmed and then checked for blank: "  Trip " gives "Trip", and "   "
            // gives initialName. clickable comes before padding, so the whole 12dp-padded area
            // responds to taps.
            Box(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(amber)
                    .clickable { onGlobal(name.trim().ifBlank { initialName }) }.padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) { Text(stringResource(if (privateTl) Res.string.share_to_private_wall else Res.string.share_target_global), color = Color.Black, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(10.dp))
            // This is the outlined secondary action. It derives the name in the same way as the
            // first button, and its label does not depend on privateTl.
            Box(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).border(1.dp, amber, RoundedCornerShape(10.dp))
                    .clickable { onAlbumOnly(name.trim().ifBlank { initialName }) }.padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) { Text(stringResource(Res.string.share_target_album), color = amber, fontWeight = FontWeight.Bold) }
        }
    }
}

@Preview
@Composable
private fun ShareTargetDialogPreview() {
    // privateTl is left at false, so the preview shows the global body text and button label.
    PsPreview {
        ShareTargetDialog(
            initialName = "Album",
            onGlobal = {},
            onAlbumOnly = {},
            onDismiss = {},
        )
    }
}
