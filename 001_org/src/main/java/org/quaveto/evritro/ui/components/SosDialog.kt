/*
 * Shows a modal SOS card with three actions: call the police, signal people nearby, or order a
 * taxi. Each action is a ShareDestinationRow whose click handler runs its action and then calls
 * onDismiss. Sending and taxi ordering go through the shared AppState. The nearby signal also
 * reports its outcome with a toast.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.dialPhone
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.sos_call_police
import evritro.shared.generated.resources.sos_message
import evritro.shared.generated.resources.sos_nobody
import evritro.shared.generated.resources.sos_order_taxi
import evritro.shared.generated.resources.sos_send_nearby
import evritro.shared.generated.resources.sos_sent
import evritro.shared.generated.resources.sos_title

/** Диалог SOS: звонок в полицию, сигнал людям поблизости и заказ такси. */
@Composable
fun SosDialog(
    state: AppState,
    onDismiss: () -> Unit,
) {
    // Resolved here in composable scope because stringResource is a composable call and cannot run
    // inside the non-composable click lambda below.
    val sosMessage = stringResource(Res.string.sos_message)
    // Back press or an outside tap only calls onDismiss, so the caller owns the visibility flag
    // and must hide the dialog itself.
    Dialog(onDismissRequest = onDismiss) {
        // Width is capped at 340dp so the card stays compact on wide screens. The clip comes
        // before background so the surface colour follows the 20dp rounded corners.
        Column(
            modifier = Modifier
                .widthIn(max = 340.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(PsColors.surface)
                .padding(20.dp),
        ) {
            Text(
                stringResource(Res.string.sos_title),
                color = amber, fontSize = 17.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            ShareDestinationRow(
                stringResource(Res.string.sos_call_police),
                null,
                { Text("🚓") },
                {
                    // Dials the fixed POLICE_NUMBER constant declared at the bottom of the file,
                    // then closes the dialog.
                    dialPhone(POLICE_NUMBER)
                    onDismiss()
                },
            )
            ShareDestinationRow(
                stringResource(Res.string.sos_send_nearby),
                null,
                { Text("📡") },
                {
                    // sendSos returns a count that picks the toast text. For example, 3 gives
                    // sos_sent, while 0 or any non-positive value gives sos_nobody.
                    val sent = state.sendSos(sosMessage)
                    AppToast.show(if (sent > 0) Res.string.sos_sent else Res.string.sos_nobody)
                    onDismiss()
                },
            )
            ShareDestinationRow(
                stringResource(Res.string.sos_order_taxi),
                null,
                { Text("🚕") },
                {
                    // Only the taxi request is made here; this row shows no toast or other
                    // feedback.
                    state.orderSosTaxi()
                    onDismiss()
                },
            )
        }
    }
}

/**
 * Renders the dialog with state supplied by PsPreview and a no-op dismiss, so it stays open in the
 * preview.
 */
@Preview
@Composable
private fun SosDialogPreview() {
    PsPreview { state ->
        SosDialog(state = state, onDismiss = {})
    }
}

/** Номер полиции для SOS-звонка. */
private const val POLICE_NUMBER = "158"
