/*
 * Shows the device's own node id full-screen as a QR code, with the id printed beneath it, and
 * keeps CloneGate.enabled true while the dialog is in composition. The DisposableEffect ties the
 * flag to the dialog's lifetime, so callers only add or remove this composable. The flag is
 * cleared when the dialog leaves composition, however it was dismissed. A tap on the black
 * backdrop or on anything inside it calls onDismiss, as does the dialog's own dismiss request.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import io.github.alexzhirkevich.qrose.rememberQrCodePainter

import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.CloneGate
import org.quaveto.evritro.ui.touchDragScroll
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.rememberPreviewAppState
import org.quaveto.evritro.vm.AppState

@Composable
fun QrCloneDialog(
    state: AppState,
    onDismiss: () -> Unit,
) {
    // Clone gate stays open only while the dialog is shown.
    DisposableEffect(Unit) {
        // Set when the effect first runs. The Unit key means the effect never restarts while the
        // dialog stays shown.
        CloneGate.enabled = true
        onDispose { CloneGate.enabled = false }
    }
    // Turning off the platform default width lets the fillMaxSize column below cover the whole
    // window instead of a narrow dialog card.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // verticalScroll and touchDragScroll both get this one state, so they move the same scroll
        // position when the content is taller than the screen.
        val qrScroll = rememberScrollState()
        Column(
            modifier = Modifier.fillMaxSize().background(Color.Black)
                .clickable(onClick = onDismiss)
                .verticalScroll(qrScroll)
                .touchDragScroll(qrScroll)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
                    .padding(20.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The code encodes the same myNodeId string that the text below prints. The 260dp
                // image inside 20dp padding makes the white card 300dp square.
                val painter = rememberQrCodePainter(state.myNodeId)
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.size(260.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                state.myNodeId,
                color = Color.Gray,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Preview
@Composable
private fun QrCloneDialogPreview() {
    PsPreview {
        QrCloneDialog(
            state = rememberPreviewAppState(),
            onDismiss = {},
        )
    }
}
