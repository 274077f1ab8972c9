/*
 * Renders the «My Devices» list from four `AppState` flows: linked devices, LAN peers, handover
 * progress and handover mode. Each is collected as Compose state, so any new emission recomposes
 * the list. Tapping a take-over button first sets `pending`, then launches `takeoverPeer` or
 * `takeoverDevice` in the composition's coroutine scope, handing it the local `done`, `note` and
 * `pending` holders. While `pending` is non-null, every action button is disabled and a
 * non-dismissable progress dialog is shown. Once `done` turns true, a one-shot effect calls
 * `restartApp`; claiming and forgetting go straight to `AppState` without touching `pending`.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.currentDeviceKind
import org.quaveto.evritro.core.deviceDisplayName
import org.quaveto.evritro.restartApp
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.LinkedDevice
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.my_devices_active
import evritro.shared.generated.resources.my_devices_empty
import evritro.shared.generated.resources.my_devices_forget
import evritro.shared.generated.resources.my_devices_hint
import evritro.shared.generated.resources.my_devices_offline
import evritro.shared.generated.resources.my_devices_take_here
import evritro.shared.generated.resources.my_devices_this
import evritro.shared.generated.resources.my_devices_title
import evritro.shared.generated.resources.takeover_denied
import evritro.shared.generated.resources.takeover_failed
import evritro.shared.generated.resources.takeover_lan_hint
import evritro.shared.generated.resources.takeover_lan_title
import evritro.shared.generated.resources.takeover_use_here

/**
 * «My Devices» — this device, the account's linked devices and LAN peers that
 * are not linked yet. Online devices and LAN peers can be taken over from here,
 * the activity can be claimed back on this device, and offline linked devices
 * can be forgotten.
 */

@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
fun MyDevicesContent(state: AppState) {
    // These four `collectAsState` delegates are what tie recomposition to the `AppState` flows;
    // every read below re-runs when a flow emits.
    val devices by state.myDevices.collectAsState()
    val lanPeers by state.lanPeers.collectAsState()
    val pct by state.handoverProgress.collectAsState()
    val mode by state.handoverMode.collectAsState()
    // This scope is bound to this composable's place in the composition, so a takeover launched
    // from it is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // `stringResource` is composable, so both messages are resolved here during composition and
    // passed as plain strings into the suspend takeover calls, which run outside composition.
    val denied = stringResource(Res.string.takeover_denied)
    val failed = stringResource(Res.string.takeover_failed)
    // The device we are taking over NOW (non-null ⇒ progress shown), plus any
    // message to display until the next takeover attempt.
    val pending = remember { mutableStateOf<LinkedDevice?>(null) }
    // Holds the message rendered in the danger color under the divider; only the two take-over
    // click handlers reset it to null.
    val note = remember { mutableStateOf<String?>(null) }
    // Set by the takeover once it has finished; the app is then restarted.
    val done = remember { mutableStateOf(false) }
    // `LaunchedEffect` is keyed on `Unit`, so `restartApp` is launched once when `done` first
    // becomes true, not on every later recomposition.
    if (done.value) {
        LaunchedEffect(Unit) {
            restartApp()
        }
    }
    // One vertical column holds the title, hint, optional note, this device, LAN peers and linked
    // devices, in that order; the progress dialog sits outside it.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(Res.string.my_devices_title),
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 6.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = stringResource(Res.string.my_devices_hint),
            modifier = Modifier.padding(bottom = 12.dp),
            color = PsColors.TextBody,
            fontSize = 13.sp
        )
        HorizontalDivider(color = PsColors.TileBg)
        // The note stays visible across recompositions until the next take-over tap clears it.
        note.value?.let { msg ->
            Spacer(Modifier.height(8.dp))
            Text(text = msg, color = PsColors.Danger, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        // This device is active when no linked device holds the activity;
        // otherwise it offers «use here».
        val hereActive = devices.none { it.active }
        // Example: with `devices` empty, `none` is true, so this row is marked active and has no
        // trailing button; with one device whose `active` is true, the row shows «use here»
        // instead.
        DeviceRow(
            name = deviceDisplayName(),
            detail = stringResource(Res.string.my_devices_this),
            active = hereActive,
            kind = currentDeviceKind(),
            trailing = if (!hereActive) {
                {
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(10.dp))
                            .background(PsColors.TileBg)
                            .clickable(enabled = pending.value == null) {
                                // This calls `AppState` directly and never sets `pending`, so no
                                // progress dialog appears for this action; the button is still
                                // disabled while another takeover is pending.
                                state.claimActivityHere()
                            }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(Res.string.takeover_use_here),
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            } else {
                null
            }
        )
        // The empty message covers linked devices only; LAN peers may still be listed below it.
        if (devices.isEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(text = stringResource(Res.string.my_devices_empty), color = PsColors.TextMuted, fontSize = 13.sp)
        }
        // LAN peers that are not among the linked devices can be taken over too.
        val linkedNodes = devices.map { it.node }.toSet()
        val lanNew = lanPeers.filter { it.nodeId !in linkedNodes }
        // The section heading appears only when at least one unlinked peer exists; otherwise
        // nothing is drawn for LAN peers.
        if (lanNew.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(Res.string.takeover_lan_title),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // A blank display name falls back to the first 10 characters of the node id, or the whole
        // id if it is shorter.
        lanNew.forEach { peer ->
            val title = peer.displayName.ifBlank { peer.nodeId.take(10) }
            DeviceRow(
                name = title,
                detail = stringResource(Res.string.takeover_lan_hint),
                active = false,
                trailing = {
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(10.dp))
                            .background(PsColors.Online)
                            .clickable(enabled = pending.value == null) {
                                note.value = null
                                // A `LinkedDevice` is built from the peer's fields so the same
                                // `pending` slot and progress dialog serve LAN peers and linked
                                // devices alike.
                                pending.value = LinkedDevice(peer.nodeId, peer.displayName, null, active = false, online = true)
                                scope.launch {
                                    // The takeover gets the state holders themselves, so it can
                                    // report the outcome through `done` and `note` and reset
                                    // `pending` from inside the coroutine.
                                    takeoverPeer(state, peer, denied, failed, done, note, pending)
                                }
                            }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(Res.string.my_devices_take_here),
                            color = Color.Black,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            )
        }
        devices.forEach { dev ->
            val title = dev.name.ifBlank { dev.kind?.code ?: dev.node.take(10) }
            // `when` takes the first match, so an active device reads «active» even when it is
            // also offline; an online, inactive device shows its kind code, or an empty string if
            // kind is null.
            val subtitle = when {
                dev.active -> stringResource(Res.string.my_devices_active)
                !dev.online -> stringResource(Res.string.my_devices_offline)
                else -> dev.kind?.code.orEmpty()
            }
            DeviceRow(
                name = title,
                detail = subtitle,
                active = dev.active,
                kind = dev.kind,
                trailing = {
                    if (dev.online) {
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                .background(PsColors.Online)
                                .clickable(enabled = pending.value == null) {
                                    // The note is cleared and `pending` set before the coroutine
                                    // starts, so every button disables and the dialog opens on the
                                    // very next recomposition.
                                    note.value = null
                                    pending.value = dev
                                    scope.launch {
                                        takeoverDevice(state, dev, denied, failed, done, note, pending)
                                    }
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(Res.string.my_devices_take_here),
                                color = Color.Black,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    } else {
                        // An offline linked device can only be forgotten.
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                .background(PsColors.TileBg)
                                .clickable(enabled = pending.value == null) {
                                    // Forgetting runs without touching `pending` or `note`; the
                                    // row goes away only when `myDevices` emits a list without
                                    // this node.
                                    state.forgetDevice(dev.node)
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(Res.string.my_devices_forget),
                                color = PsColors.Danger,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            )
        }
    }
    // Progress dialog while a takeover is pending; it cannot be dismissed.
    pending.value?.let { dev ->
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // For a blank name the dialog falls back to the kind code, or to an empty string when
            // kind is null.
            val name = dev.name.ifBlank { dev.kind?.code.orEmpty() }
            // `pct` and `mode` come from the flows collected at the top, so the dialog redraws as
            // the handover advances; the flag is true only in `TakeoverMode.CLONE`.
            HandoverProgressScreen(name, pct, mode == TakeoverMode.CLONE)
        }
    }
}
