/*
 * Renders one call participant as a rounded dark row with two action buttons, and shows the name
 * in the online color while the participant is speaking. Blocking goes through a confirmation
 * dialog kept in local state: the block button only raises a flag, and the caller's onBlock runs
 * once the user confirms. Dropping calls onDrop directly, with no confirmation. A preview renders
 * a speaking participant with no photo.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Sizes are in dp; each 20 dp icon sits centered inside a 34 dp button.
 */
private const val ROW_RADIUS_DP = 12
private const val ACTION_DP = 34
private const val ICON_DP = 20

@Composable
fun CallParticipantRow(
    name: String,
    photo: ByteArray?,
    speaking: Boolean,
    onBlock: () -> Unit,
    onDrop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The dialog flag is remembered inside this composable, so the caller never sees it, and it
    // resets if the row leaves composition.
    var confirmBlock by remember { mutableStateOf(false) }
    UserRow(
        name = name,
        photo = photo,
        modifier = modifier
            .clip(RoundedCornerShape(ROW_RADIUS_DP.dp))
            .background(PsColors.surfaceDark),
        nameColor = if (speaking) PsColors.online else Color.White,
    ) {
        // Tapping here only opens the dialog below, so onBlock is not called yet.
        IconButton(
            onClick = { confirmBlock = true },
            modifier = Modifier.size(ACTION_DP.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.Block,
                contentDescription = "Block and drop",
                tint = PsColors.error,
                modifier = Modifier.size(ICON_DP.dp),
            )
        }
        // Drop skips confirmation, so a single tap calls onDrop at once.
        IconButton(
            onClick = onDrop,
            modifier = Modifier.size(ACTION_DP.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.PersonRemove,
                contentDescription = "Drop",
                tint = Color.White,
                modifier = Modifier.size(ICON_DP.dp),
            )
        }
    }
    if (confirmBlock) {
        // Confirm clears the flag and then calls onBlock. Cancel and tapping outside only clear
        // the flag, so onBlock runs only after an explicit confirmation.
        AlertDialog(
            onDismissRequest = { confirmBlock = false },
            title = { Text(name) },
            text = { Text("Block this user and drop them from the call?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmBlock = false
                    onBlock()
                }) { Text("Block") }
            },
            dismissButton = {
                TextButton(onClick = { confirmBlock = false }) { Text("Cancel") }
            },
        )
    }
}

@Preview
@Composable
private fun CallParticipantRowPreview() = PsPreview {
    CallParticipantRow(
        name = "Caroline",
        photo = null,
        speaking = true,
        onBlock = {},
        onDrop = {},
    )
}
