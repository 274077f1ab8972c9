/*
 * Builds the ride request dialog: two address fields with live suggestions, a row of departure
 * chips and a send button. Each stop is one RouteStop state; typing replaces it with text alone,
 * while the own-position lookup on opening or a picked suggestion adds coordinates. A delayed
 * effect keyed on the edited stop loads suggestions into hits, and the rows get the same states.
 * The post text and departure time are rebuilt on every recomposition and handed, with both stops,
 * to SendTaxiRide.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.AddressHit
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.searchAddresses
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.ProfileField
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.lf_now
import evritro.shared.generated.resources.send
import evritro.shared.generated.resources.taxi_create_title
import evritro.shared.generated.resources.taxi_post_text
import evritro.shared.generated.resources.taxi_row_from
import evritro.shared.generated.resources.taxi_row_to

/** Departure choices offered, in minutes from now. */
private val DEPARTURE_LEADS_MIN = listOf(0, 15, 30, 60)

/**
 * Asks for a ride: pickup (pre-filled with the address of own position), destination and
 * departure. Send posts the request on the public wall through [SendTaxiRide], which closes
 * the dialog once it went out.
 */
@Composable
fun TaxiRequestDialog(state: AppState, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Held as MutableState objects, not delegated vars, so the same holders can be handed to
    // TaxiRequestDialogItem and SendTaxiRide.
    val pickup = remember { mutableStateOf(RouteStop()) }
    val destination = remember { mutableStateOf(RouteStop()) }
    var leadMin by remember { mutableStateOf(0) }
    // Set on the first send tap. It keeps the send button disabled, so a second tap cannot launch
    // another post.
    var busy by remember { mutableStateOf(false) }
    // The departure times are counted from when the dialog opened.
    val openedAt by remember { mutableLongStateOf(nowMillis()) }
    // Records which field was edited last, which decides the stop the suggestion search watches.
    val active = remember { mutableStateOf(RouteField.Pickup) }
    val hits = remember { mutableStateOf<List<AddressHit>>(emptyList()) }
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val hider = rememberKeyboardHider()
    // What is typed in the field being edited is searched, near the pickup, after a short pause;
    // a picked hit (TaxiRequestDialogItem) fills the field with its coordinates.
    val typed = if (active.value == RouteField.Pickup) pickup.value else destination.value
    // Keyed on the edited stop, so each edit cancels the running effect along with its delay. Only
    // a 400 ms pause in typing reaches searchAddresses.
    LaunchedEffect(typed) {
        // Old suggestions are cleared at once, so a list for earlier text cannot be picked while
        // the new search waits.
        hits.value = emptyList()
        // A stop that already has coordinates needs no search, and blank text has nothing to
        // search for.
        if (typed.lat != null || typed.text.isBlank()) return@LaunchedEffect
        delay(400)
        // The bias point is set only when the pickup has both lat and lng; for example, (52.5,
        // 13.4) gives 52.5 to 13.4. Otherwise near is null.
        val near = pickup.value.lat?.let { la -> pickup.value.lng?.let { la to it } }
        hits.value = searchAddresses(typed.text.trim(), near)
    }
    // Runs once when the dialog opens. Without a current position, the pickup is left empty for
    // typing.
    LaunchedEffect(Unit) {
        val p = state.currentPickup() ?: return@LaunchedEffect
        // A missing address becomes empty text. The pickup then gets coordinates, but send stays
        // off until text is typed, and that typing drops the coordinates again.
        val address = state.locateAddress().orEmpty()
        // Text typed meanwhile is kept; only the coordinates of own position are taken then.
        if (pickup.value.text.isEmpty()) pickup.value = RouteStop(address, p.lat, p.lng)
    }
    // Departure time in epoch milliseconds. For example, opened at 1_000_000 with leadMin 15 gives
    // 1_000_000 + 15 × 60_000 = 1_900_000.
    val at = openedAt + leadMin * 60_000L
    // The trimmed texts feed both the post and the send check, so stops made only of spaces cannot
    // be sent.
    val from = pickup.value.text.trim()
    val to = destination.value.text.trim()
    // stringResource is composable, so the text is built here on each recomposition and the send
    // click only passes it on.
    val postText = stringResource(Res.string.taxi_post_text, from, to, formatLocalClock(at))
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.widthIn(max = 380.dp)
                .background(PsColors.surface, RoundedCornerShape(16.dp))
                .border(1.dp, amber, RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(stringResource(Res.string.taxi_create_title), color = Color.White, fontWeight = FontWeight.Bold)
            ProfileField(stringResource(Res.string.taxi_row_from), pickup.value.text, maxLength = 200) {
                // A typed address loses the coordinates of the one it replaces.
                pickup.value = RouteStop(it)
                active.value = RouteField.Pickup
            }
            ProfileField(stringResource(Res.string.taxi_row_to), destination.value.text, maxLength = 200) {
                destination.value = RouteStop(it)
                active.value = RouteField.Destination
            }
            val found = hits.value
            if (found.isNotEmpty()) {
                LazyColumn(Modifier.heightIn(max = 220.dp)) {
                    // Each row gets the whole hit list, its index and the states that a pick may
                    // update.
                    items(found.size) { i ->
                        with(TaxiRequestDialogItem(found, hider, focus, keyboard, pickup, active, destination, hits)) { invoke(i) }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                DEPARTURE_LEADS_MIN.forEach { lead ->
                    val label = if (lead == 0) stringResource(Res.string.lf_now) else formatLocalClock(openedAt + lead * 60_000L)
                    // The chip matching leadMin is amber with black text. A tap changes leadMin,
                    // which moves at and the post text with it.
                    Text(
                        label,
                        modifier = Modifier.clip(RoundedCornerShape(12.dp))
                            .background(if (lead == leadMin) amber else chipBg)
                            .clickable { leadMin = lead }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = if (lead == leadMin) Color.Black else Color.White,
                        fontSize = 13.sp,
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            Row(Modifier.fillMaxWidth()) {
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onDismiss) { GradientText(Res.string.cancel) }
                TextButton(
                    enabled = !busy && from.isNotEmpty() && to.isNotEmpty(),
                    modifier = Modifier.testTag("taxiRequestSend"),
                    onClick = {
                        busy = true
                        scope.launch {
                            // Built from the current post text, departure time and both stops,
                            // then invoked inside the coroutine.
                            SendTaxiRide(state, postText, at, onDismiss, pickup, destination)()
                        }
                    },
                ) {
                    Text(stringResource(Res.string.send), color = amber, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
