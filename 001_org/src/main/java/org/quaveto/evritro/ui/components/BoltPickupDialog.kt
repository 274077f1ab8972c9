/*
 * Shows a modal dialog for entering a Bolt pickup address and turning it into a `GeoPoint`. Three
 * remembered states drive it: `draft` holds the field text, `error` shows the not-found line, and
 * `busy` disables the confirm button while a lookup runs. When the dialog opens, an effect fills
 * the field with a suggested address. Confirming starts a coroutine that resolves the text, clears
 * `busy`, and then either sets `error` or hands the point to `onPicked`.
 */
package org.quaveto.evritro.ui.components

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.bolt_pickup_placeholder
import evritro.shared.generated.resources.bolt_pickup_set
import evritro.shared.generated.resources.bolt_pickup_title
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.manual_location_not_found

/**
 * Asks for the address a Bolt ride should start from and resolves it to a
 * point via [AppState.resolvePickup]; an unresolvable address shows an error.
 *
 * Pre-filled with [AppState.boltPickupHint] while the field is still empty.
 */
@Composable
fun BoltPickupDialog(
    state: AppState,
    onDismiss: () -> Unit,
    onPicked: (GeoPoint) -> Unit,
) {
    // The scope is tied to this composition, so a lookup still running is cancelled if the dialog
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // These states live only while the dialog is shown, so reopening it starts from an empty draft
    // with no error.
    var draft by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // The `Unit` key makes this effect run once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        val hint = state.boltPickupHint()
        // The emptiness check comes after the hint is obtained, so text the user types in the
        // meantime is not overwritten.
        if (draft.isEmpty()) draft = hint
    }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth()
                .hideKeyboardOnTap()
                .background(PsColors.surface, RoundedCornerShape(16.dp))
                .border(1.dp, amber, RoundedCornerShape(16.dp))
                .padding(16.dp),
        ) {
            Text(
                stringResource(Res.string.bolt_pickup_title),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(12.dp))
            // Any edit clears `error`, so the not-found message only applies to the text that
            // actually failed to resolve.
            OutlinedTextField(
                value = draft,
                onValueChange = {
                    draft = it
                    error = false
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(stringResource(Res.string.bolt_pickup_placeholder), color = PsColors.textSecondary)
                },
                singleLine = true,
                colors =
                    OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        cursorColor = amber,
                        focusedBorderColor = amber,
                        unfocusedBorderColor = PsColors.textSecondary,
                    ),
            )
            if (error) {
                Spacer(Modifier.height(6.dp))
                Text(stringResource(Res.string.manual_location_not_found), color = PsColors.danger)
            }
            Spacer(Modifier.height(12.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The weighted spacer pushes both buttons to the right edge.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onDismiss) { GradientText(Res.string.cancel) }
                // Disabling while `busy` stops a second lookup from starting before the first
                // finishes.
                TextButton(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        scope.launch {
                            val p = state.resolvePickup(draft)
                            // `busy` is reset before the result is handled, so the button can be
                            // used again after a failure. For example, tap, then `busy` is true,
                            // then a null result sets `busy` to false and `error` to true, and the
                            // message appears with the button enabled again.
                            busy = false
                            // A successful lookup does not call `onDismiss`, so whether the dialog
                            // closes depends on what `onPicked` does.
                            if (p == null) error = true else onPicked(p)
                        }
                    },
                ) {
                    Text(
                        stringResource(Res.string.bolt_pickup_set),
                        color = amber,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Renders the dialog through `PsPreview` with no-op callbacks, so neither dismissing nor picking
 * has any effect in the preview.
 */
@Preview
@Composable
private fun BoltPickupDialogPreview() =
    PsPreview({ BoltPickupDialog(it, {}, {}) })
