/*
 * Shows a partners screen with two sub-tabs: the referral pairing and the paired CLI devices. Its
 * data comes from three AppState flows, collected as Compose state, so the screen recomposes
 * whenever AppState updates them. A refresh is requested once each time the screen enters
 * composition. The scan and manual-entry buttons only set local flags that open dialogs. Each
 * dialog hands its raw text to pair, which launches a coroutine on the screen's scope, asks
 * AppState to pair from the code and maps each PairResult to a toast.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material.icons.rounded.Terminal
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.PairResult
import org.quaveto.evritro.core.formatLocalDateTime
import org.quaveto.evritro.core.qrScanSupported
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.enter_code
import evritro.shared.generated.resources.partners_clients
import evritro.shared.generated.resources.partners_code_label
import evritro.shared.generated.resources.partners_code_unknown
import evritro.shared.generated.resources.partners_devices
import evritro.shared.generated.resources.partners_never_seen
import evritro.shared.generated.resources.partners_none
import evritro.shared.generated.resources.partners_not_paired
import evritro.shared.generated.resources.partners_mode_company
import evritro.shared.generated.resources.partners_mode_personal
import evritro.shared.generated.resources.partners_offline
import evritro.shared.generated.resources.partners_online
import evritro.shared.generated.resources.partners_paid
import evritro.shared.generated.resources.partners_pair_failed
import evritro.shared.generated.resources.partners_paired
import evritro.shared.generated.resources.partners_referrals
import evritro.shared.generated.resources.partners_cli
import evritro.shared.generated.resources.partners_scan_hint
import evritro.shared.generated.resources.partners_totals
import evritro.shared.generated.resources.partners_unpaid
import evritro.shared.generated.resources.scan_invoice

/**
 * The partners tab: the referral pairing (own referral code, devices that
 * use it, clients who did and didn't pay) and paired CLI devices with their
 * mode and connection status.
 *
 * New pairings are added by scanning a QR code or typing the code; the
 * outcome is reported with a toast.
 */
@Composable
fun PartnersSettings(state: AppState) {
    val cli by state.cliPaired.collectAsState()
    val referral by state.referralPairing.collectAsState()
    val loading by state.partnersLoading.collectAsState()
    // Index of the selected sub-tab, matching the order of the tabs list below: 0 shows the
    // referral view, and any other value falls to the else branch and shows CLI devices.
    var sub by remember { mutableIntStateOf(0) }
    // Each of these two flags opens its own dialog. Both can be set independently, so nothing here
    // stops both dialogs from being shown at once.
    var scanning by remember { mutableStateOf(false) }
    var manual by remember { mutableStateOf(false) }
    // The coroutine started by pair runs on this scope, so it is cancelled if the screen leaves
    // composition before pairing finishes.
    val scope = rememberCoroutineScope()
    // Refreshed whenever this screen enters the composition.
    LaunchedEffect(Unit) { state.refreshPartners() }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val tabs = listOf(
            SegmentTab(Icons.Rounded.Handshake, Res.string.partners_referrals),
            SegmentTab(Icons.Rounded.Terminal, Res.string.partners_cli),
        )
        SegmentIconTabs(tabs = tabs, selected = sub, onSelect = { sub = it })

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The scan button is composed only when the platform reports QR scanning support.
            // Without it, the manual-entry button is the only weight(1f) child and takes the whole
            // row width.
            if (qrScanSupported()) {
                TextButton(
                    onClick = { scanning = true },
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(chipBg),
                ) {
                    Icon(Icons.Rounded.QrCodeScanner, null, tint = Color.White, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.size(6.dp))
                    Text(
                        stringResource(Res.string.scan_invoice),
                        color = Color.White, fontSize = 12.sp,
                    )
                }
            }
            TextButton(
                onClick = { manual = true },
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(chipBg),
            ) {
                Text(
                    stringResource(Res.string.enter_code),
                    color = Color.White, fontSize = 12.sp,
                )
            }
        }

        when (sub) {
            0 -> {
                // Copied into a local value so the null check smart-casts it; a delegated property
                // cannot be smart-cast.
                val r = referral
                if (r == null) {
                    // When there is no referral data yet, a loading flag shows an ellipsis. Once
                    // loading ends and the data is still null, the not-paired text is shown
                    // instead.
                    Text(
                        if (loading) "…" else stringResource(Res.string.partners_not_paired),
                        color = PsColors.textMuted, fontSize = 13.sp,
                    )
                } else {
                    Text(
                        stringResource(Res.string.partners_code_label, r.code),
                        color = Color.White, fontWeight = FontWeight.Bold,
                    )
                    Text(
                        stringResource(Res.string.partners_totals, r.total, r.paid, r.unpaid),
                        color = PsColors.textMuted, fontSize = 13.sp,
                    )
                    PartnersTable(
                        title = stringResource(Res.string.partners_devices),
                        rows = r.devices.map { listOf(it.node, formatLocalDateTime(it.ts)) },
                    )
                    PartnersTable(
                        title = stringResource(Res.string.partners_clients),
                        rows = r.hits.map {
                            // Each client becomes a three-cell row. The third cell is the
                            // localized paid or unpaid label, chosen by the hit's boolean paid
                            // field.
                            listOf(
                                it.node,
                                formatLocalDateTime(it.ts),
                                stringResource(if (it.paid) Res.string.partners_paid else Res.string.partners_unpaid),
                            )
                        },
                    )
                }
            }
            else -> {
                PartnersTable(
                    title = stringResource(Res.string.partners_devices),
                    rows = cli.map { dev ->
                        val mode = when (dev.mode) {
                            "company" -> stringResource(Res.string.partners_mode_company)
                            "personal" -> stringResource(Res.string.partners_mode_personal)
                            else -> "—"
                        }
                        // The branches are checked in order, so an online device shows online even
                        // if lastSeen is set. For example, online=false with lastSeen=0 reaches
                        // the last branch and shows never seen, while any positive lastSeen shows
                        // offline with that time formatted.
                        val status = when {
                            dev.online -> stringResource(Res.string.partners_online)
                            dev.lastSeen > 0 -> stringResource(Res.string.partners_offline, formatLocalDateTime(dev.lastSeen))
                            else -> stringResource(Res.string.partners_never_seen)
                        }
                        listOf(dev.name, mode, status)
                    },
                )
            }
        }
    }

    // The dialogs sit outside the Column, so they are composed after the screen content rather
    // than as list items.
    if (scanning) {
        QrScanDialog(
            onDismiss = { scanning = false },
            onScanned = { raw -> scanning = false; pair(scope, state, raw) },
            hint = stringResource(Res.string.partners_scan_hint),
        )
    }
    if (manual) {
        // Manual entry goes through the same pair path as scanning, so both kinds of input share
        // one result handling.
        TicketManualCodeDialog(
            onDismiss = { manual = false },
            onSubmit = { raw -> manual = false; pair(scope, state, raw) },
        )
    }
}

/**
 * Draws a bold title, then either a "none" message for an empty list or one row per inner list.
 * The first cell of each row is white and later cells are muted.
 */
@Composable
private fun PartnersTable(title: String, rows: List<List<String>>) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
        if (rows.isEmpty()) {
            Text(stringResource(Res.string.partners_none), color = PsColors.textMuted, fontSize = 13.sp)
            // Column's content lambda is inline, so this return leaves PartnersTable itself. An
            // empty table therefore also skips the trailing spacer.
            return
        }
        rows.forEach { row ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                // Every cell takes weight(1f), so a row's width is split evenly among its cells. A
                // two-cell row gives each cell about half, and a three-cell row about a third,
                // after the 8.dp spacers.
                row.forEachIndexed { i, cell ->
                    if (i > 0) Spacer(Modifier.width(8.dp))
                    Text(
                        cell,
                        color = if (i == 0) Color.White else PsColors.textMuted,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // A divider follows every row, including the last one.
            HorizontalDivider(color = PsColors.surfaceDark)
        }
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Pairs from a scanned or typed code and reports the result with a toast.
 */
private fun pair(scope: CoroutineScope, state: AppState, raw: String) = scope.launch {
    when (state.pairFromCode(raw)) {
        PairResult.CLI_PAIRED, PairResult.REFERRAL_PAIRED -> AppToast.show(Res.string.partners_paired)
        PairResult.FAILED -> AppToast.show(Res.string.partners_pair_failed)
        PairResult.UNKNOWN -> AppToast.show(Res.string.partners_code_unknown)
    }
}
