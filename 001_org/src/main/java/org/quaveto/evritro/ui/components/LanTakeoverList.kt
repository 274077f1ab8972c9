/*
 * Shows the LAN peers from AppState and lets the user request a profile takeover from one of them,
 * then reports how that request ended. Two pieces of local state drive the flow. busy holds the
 * node id of the pending request, and denied holds a note for the user. Tapping a row sets busy,
 * clears the note and runs requestTakeover on the app's scope. Success calls onDone and then
 * restarts the app, while denial or failure writes the note; busy is cleared after either outcome.
 * While busy is set, a dialog shows handover progress and mode.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.restartApp
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.rememberPreviewAppState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.TakeoverResult
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.takeover_denied
import evritro.shared.generated.resources.takeover_failed
import evritro.shared.generated.resources.takeover_lan_hint
import evritro.shared.generated.resources.takeover_lan_searching
import evritro.shared.generated.resources.takeover_lan_title
import evritro.shared.generated.resources.unknown_user

/** Lists LAN peers to take over a profile from, with a progress dialog while a request runs. */
@Composable
fun LanTakeoverList(state: AppState, onDone: () -> Unit) {
    val lan by state.lanPeers.collectAsState()
    // The app's scope, not the composition's: the import completes own profile, which closes the start
    // chooser, and the request must still acknowledge the data to the giving device and restart the app.
    val scope = state.scope
    // These texts are resolved here during composition because stringResource is composable and
    // cannot be called inside the click handler or the coroutine.
    val unknownUser = stringResource(Res.string.unknown_user)
    val deniedText = stringResource(Res.string.takeover_denied)
    val failedText = stringResource(Res.string.takeover_failed)
    // This is the node id of the peer with a pending request, or null when idle. A non-null value
    // disables every row, so only one request can run at a time.
    var busy by remember { mutableStateOf<String?>(null) }
    // Progress and mode are read only by the progress dialog below.
    val pct by state.handoverProgress.collectAsState()
    val mode by state.handoverMode.collectAsState()
    var denied by remember { mutableStateOf<String?>(null) }   // human note under the list

    Spacer(Modifier.height(18.dp))
    Text(stringResource(Res.string.takeover_lan_title), color = Color.Black, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    Text(
        stringResource(Res.string.takeover_lan_hint),
        color = Color.Black.copy(alpha = 0.7f), fontSize = 13.sp,
        modifier = Modifier.padding(top = 2.dp, bottom = 8.dp)
    )
    // This note shows the result of the last unsuccessful request and stays until the next tap
    // clears it.
    denied?.let { Text(it, color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.height(6.dp)) }

    // While no peers are known, a spinner row with the searching text is shown in place of the
    // list.
    if (lan.isEmpty())
        Row(
            Modifier.fillMaxWidth().padding(vertical = 10.dp),
            Arrangement.Center, Alignment.CenterVertically
        ) {
            Box(Modifier.size(22.dp)) { EmptyListIcon(loading = true) }
            Spacer(Modifier.width(10.dp))
            Text(stringResource(Res.string.takeover_lan_searching), color = Color.Black, fontSize = 13.sp)
        }

    // Full-screen progress while a takeover request is pending.
    busy?.let { node ->
        val name = lan.firstOrNull { it.nodeId == node }?.displayName?.ifBlank { unknownUser } ?: unknownUser
        // The empty dismiss handler and false properties keep the user from closing the dialog, so
        // it goes away only when busy returns to null. If the peer has left lan in the meantime,
        // the name falls back to the unknown-user text.
        Dialog(onDismissRequest = { }, properties = DialogProperties(false, false, false)) {
            // clone is true only when the handover mode is CLONE.
            HandoverProgressScreen(deviceName = name, progress = pct, clone = mode == TakeoverMode.CLONE)
        }
    }

    // Rows follow the order of lan.
    lan.forEach { peer ->
        val isBusy = (busy == peer.nodeId)
        Row(
            Modifier.fillMaxWidth()
                .padding(vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.Black)
                .clickable(enabled = busy == null) {
                    // busy is set before the coroutine starts, so all rows are disabled and the
                    // dialog appears on the next recomposition, before requestTakeover begins.
                    busy = peer.nodeId
                    denied = null
                    scope.launch {
                        when (state.requestTakeover(peer.nodeId)) {
                            TakeoverResult.TRANSFERRED, TakeoverResult.CLONED -> {
                                // onDone runs before restartApp, so the caller can react to the
                                // completed import first.
                                onDone()
                                restartApp()
                            }

                            // Denial and failure differ only in the note text that is shown.
                            TakeoverResult.DENIED -> denied = deniedText
                            TakeoverResult.FAILED -> denied = failedText
                        }
                        // This runs after every result branch, closing the dialog and re-enabling
                        // the rows.
                        busy = null
                    }
                }
                .padding(horizontal = 12.dp, vertical = 12.dp),
            Arrangement.Start, Alignment.CenterVertically
        ) {
            // The avatar has no thumbnail, is always marked online and does nothing on click.
            Avatar(thumb = null, size = 34.dp, online = true) {}
            Spacer(Modifier.width(12.dp))
            Column(
                Modifier.weight(1f),
                Arrangement.Center,
                Alignment.Start
            ) {
                Text(
                    peer.displayName.ifBlank { unknownUser },
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                // The age line appears only when the peer reports an age.
                peer.age?.let { Text(it.toString(), color = PsColors.textMuted, fontSize = 12.sp) }
            }
            // This small spinner marks the row whose request is pending.
            if (isBusy) Box(Modifier.size(20.dp)) { EmptyListIcon(loading = true) }
        }
    }
}

@Preview
@Composable
private fun LanTakeoverListPreview() {
    // The preview renders the list with a preview AppState and a no-op onDone.
    PsPreview {
        LanTakeoverList(
            state = rememberPreviewAppState(),
            onDone = {},
        )
    }
}
