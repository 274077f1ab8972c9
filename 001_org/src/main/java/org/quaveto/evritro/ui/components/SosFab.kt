/*
 * Shows a round SOS floating action button in the danger colour and, after a tap, the SOS dialog
 * for the given app state. Tapping sets the local open flag, and the dialog's dismiss callback
 * clears it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

@Composable
fun SosFab(state: AppState, modifier: Modifier = Modifier) {

    // Kept only by remember, so it returns to false whenever SosFab leaves the composition.
    var open by remember { mutableStateOf(value = false) }

    FloatingActionButton(
        onClick = { open = true },
        modifier = modifier,
        shape = CircleShape,
        containerColor = PsColors.danger,
        contentColor = Color.White
    ) {
        Text(text = "SOS", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
    }
    if (open) {
        // The dialog is composed only while open is true; dismissing it removes it until the next
        // tap.
        SosDialog(state, onDismiss = { open = false })
    }

}

@Preview
@Composable
private fun SosFabPreview() = PsPreview { state ->
    SosFab(
        state = state,
        modifier = Modifier,
    )
}
