/*
 * Shows a driver-mode card whose switch, status line and onboarding form all read flows from
 * AppState as Compose state. The switch writes through setTaxiDriver, except when a user for whom
 * isPayingUser returns false tries to turn it on; then a local flag opens SubscriptionModal
 * instead. Turning driver mode on makes a keyed effect refresh payout readiness. While driver mode
 * is on and payout is not ready, a form below the card holds edits locally. Its create button
 * saves the form, then fetches an onboarding URL in a coroutine and opens it or shows a failure
 * toast.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.TaxiDriverForm
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.ProfileField
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.driver_city
import evritro.shared.generated.resources.driver_create
import evritro.shared.generated.resources.driver_dob
import evritro.shared.generated.resources.driver_email
import evritro.shared.generated.resources.driver_first
import evritro.shared.generated.resources.driver_form_invalid
import evritro.shared.generated.resources.driver_iban
import evritro.shared.generated.resources.driver_last
import evritro.shared.generated.resources.driver_line1
import evritro.shared.generated.resources.driver_phone
import evritro.shared.generated.resources.driver_zip
import evritro.shared.generated.resources.taxi_costs_note
import evritro.shared.generated.resources.taxi_driver_pending
import evritro.shared.generated.resources.taxi_driver_ready
import evritro.shared.generated.resources.taxi_driver_switch
import evritro.shared.generated.resources.taxi_setup_failed

@Composable
fun TaxiDriverCard(state: AppState) {
    // Reading the flow through collectAsState recomposes the card whenever the flow emits, so the
    // switch and status line follow AppState rather than local state.
    val driver by state.taxiDriver.collectAsState()
    val ready by state.taxiPayoutReady.collectAsState()
    // Coroutines started here by the create button are cancelled when this composable leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Kept only in this composition; it is set by the switch and cleared by the modal's dismiss
    // callback.
    var showSubs by remember { mutableStateOf(false) }

    // The effect restarts each time driver changes and also runs on first composition. Only a true
    // value triggers a refresh, so switching off leaves readiness as it was.
    LaunchedEffect(driver) {
        if (driver) state.refreshTaxiPayoutReady()
    }

    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg).padding(14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(Res.string.taxi_driver_switch),
                Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Switch(
                checked = driver,
                onCheckedChange = { on ->
                    // Turning on without a paying plan opens the
                    // subscription modal instead of enabling driver mode.
                    if (on && !state.isPayingUser()) {
                        showSubs = true
                    } else {
                        // Switching off always goes straight through, whatever the plan.
                        state.setTaxiDriver(on)
                    }
                },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = amber)
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(stringResource(Res.string.taxi_costs_note), color = PsColors.textSecondary, fontSize = 12.sp)

        // The ready or pending line appears only in driver mode, below the costs note.
        if (driver) {
            Spacer(Modifier.height(10.dp))
            if (ready) {
                Text(stringResource(Res.string.taxi_driver_ready), color = PsColors.online, fontSize = 13.sp)
            } else {
                Text(
                    stringResource(Res.string.taxi_driver_pending),
                    color = PsColors.textSecondary,
                    fontSize = 13.sp
                )
            }
        }
    }

    // These fields sit outside the Column, so they are laid out in the caller's layout after the
    // card, not on its rounded background.
    if (driver && !ready) {
        // Onboarding form for a driver whose payout setup is not ready yet.
        // Edits stay local until the create button is tapped.
        val saved by state.taxiDriverForm.collectAsState()
        // Keyed on saved: each new value emitted by taxiDriverForm drops unsaved edits and
        // restarts from that value.
        var form by remember(saved) { mutableStateOf(saved) }
        ProfileField(stringResource(Res.string.driver_first), form.first) { form = form.copy(first = it) }
        ProfileField(stringResource(Res.string.driver_last), form.last) { form = form.copy(last = it) }
        ProfileField(stringResource(Res.string.driver_email), form.email) { form = form.copy(email = it) }
        ProfileField(stringResource(Res.string.driver_phone), form.phone) { form = form.copy(phone = it) }
        ProfileField(stringResource(Res.string.driver_dob), form.dob) { form = form.copy(dob = it) }
        ProfileField(stringResource(Res.string.driver_line1), form.line1) { form = form.copy(line1 = it) }
        ProfileField(stringResource(Res.string.driver_city), form.city) { form = form.copy(city = it) }
        ProfileField(stringResource(Res.string.driver_zip), form.zip) { form = form.copy(zip = it) }
        // The IBAN is uppercased on every keystroke, so typing "de12" stores "DE12".
        ProfileField(stringResource(Res.string.driver_iban), form.iban) { form = form.copy(iban = it.uppercase()) }
        Spacer(Modifier.height(10.dp))
        // busy disables the button while the URL request runs, which blocks double taps from
        // starting a second request.
        var busy by remember { mutableStateOf(false) }
        // Recomputed on every recomposition from the current local form, so the button's colour
        // and the tap check always use the latest edits.
        val valid = form.isValid()
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(if (!busy && valid) amber else PsColors.tileBg)
                .clickable(enabled = !busy) {
                    // An invalid tap shows a toast and returns before busy is set, so the button
                    // stays usable.
                    if (!valid) {
                        AppToast.show(Res.string.driver_form_invalid)
                        return@clickable
                    }
                    busy = true
                    // Save the form, then open the onboarding URL built from it.
                    state.setTaxiDriverForm(form)
                    scope.launch {
                        val url = state.taxiOnboardingUrl(form)
                        // A null URL counts as a setup failure and shows a toast instead of
                        // opening anything.
                        if (url == null) AppToast.show(
                            Res.string.taxi_setup_failed
                        )
                        else openUrl(url)
                        // busy is cleared after either outcome, which re-enables the button.
                        busy = false
                    }
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(Res.string.driver_create), color = if (valid) Color.Black else PsColors.textMuted,
                fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }
    }

    // The modal is drawn after the card and form. Dismissing it only clears the flag.
    if (showSubs) SubscriptionModal(state, onDismiss = { showSubs = false })
}
