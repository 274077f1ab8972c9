/*
 * Shows an inline editor for the note attached to `node`, as an object that can be used wherever a
 * composable lambda is expected. Typing changes only `draftNote`. `note` and `AppState` are
 * written only by Delete or Save. Each of the three buttons sets `editingNote` to false, and
 * Cancel does so without copying `draftNote` anywhere.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.components.hideKeyboardOnTap
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.jetbrains.compose.resources.stringResource
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.save

/**
 * The three `MutableState` values come from the caller and are shared with it, so writes here
 * recompose whatever else reads them.
 */
internal class ProfileNoteSection(
    private val draftNote: MutableState<String>,
    private val state: AppState,
    private val node: String,
    private val note: MutableState<String>,
    private val editingNote: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.hideKeyboardOnTap().fillMaxWidth().background(Color.Black, RoundedCornerShape(16.dp))
                .border(1.dp, amber, RoundedCornerShape(16.dp)).padding(16.dp),
        ) {
            // The field shows `draftNote` and writes each edit back to it. It starts at 3 lines
            // tall and grows to at most 5.
            OutlinedTextField(
                value = draftNote.value,
                onValueChange = { draftNote.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Note") },
                maxLines = 5,
                minLines = 3,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    cursorColor = amber,
                    focusedBorderColor = amber,
                    unfocusedBorderColor = PsColors.textSecondary,
                ),
            )
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Delete appears only when the saved note has non-whitespace text, so a note of "
                // " shows no Delete. Deleting stores an empty string through `setNote`.
                if (note.value.isNotBlank()) TextButton(onClick = { state.setNote(node, ""); note.value = ""; editingNote.value = false }) { Text(stringResource(Res.string.menu_delete), color = amber) }
                // This weighted spacer pushes Cancel and Save to the right edge and leaves Delete
                // on the left.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { editingNote.value = false }) { Text(stringResource(Res.string.cancel), color = amber) }
                // The draft is trimmed before storing, so "  buy milk " is saved as "buy milk" in
                // both `AppState` and `note`, while `draftNote` keeps the untrimmed text.
                TextButton(onClick = { state.setNote(node, draftNote.value.trim()); note.value = draftNote.value.trim(); editingNote.value = false }) { Text(stringResource(Res.string.save), color = amber) }
            }
        }
    }
}
