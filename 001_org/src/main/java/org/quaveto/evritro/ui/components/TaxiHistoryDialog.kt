/*
 * Shows a full-screen dialog for one taxi history entry, with its from and to addresses, a route
 * map and, for entries whose id does not mark them as offers, a button that posts the ride again.
 * A launched effect fills three state holders (user position, pickup, destination), first from the
 * entry's stored coordinates and then by address search near the user. The map reads these holders
 * and recomposes as they fill. The request lambda reads the same holders only when clicked, so a
 * ride posted before search finishes carries the entry's own coordinates.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.searchAddresses
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_post_text
import evritro.shared.generated.resources.taxi_request_again
import evritro.shared.generated.resources.taxi_row_from
import evritro.shared.generated.resources.taxi_row_to

@Composable
fun TaxiHistoryDialog(state: AppState, entry: TaxiHistoryEntry, onDismiss: () -> Unit, onRequested: () -> Unit) {
    // These holders survive recomposition and stay null until the effect below sets them, so the
    // map first receives all nulls.
    val me = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val pickup = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val dest = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // Keyed on the entry id, so showing a different entry cancels the running lookup and restarts
    // it.
    LaunchedEffect(entry.id) {
        pickup.value = entry.lat?.let { la -> entry.lng?.let { lo -> la to lo } }
        dest.value = entry.toLat?.let { la -> entry.toLng?.let { lo -> la to lo } }
        // The user position must be set before the resolve calls, because resolve passes it to the
        // address search.
        me.value = state.currentPickup()?.let { it.lat to it.lng }
        // Pickup is only null here when lat or lng is missing, so resolve always falls through to
        // searching the from text. For example, lat 1.0 with lng null triggers the search.
        if (pickup.value == null) pickup.value = resolve(me, entry.lat, entry.lng, entry.from)
        if (dest.value == null) dest.value = resolve(me, entry.toLat, entry.toLng, entry.to)
    }
    // Offers cannot be requested again
    val canRequest = !entry.id.startsWith("offer:")
    // The clock is formatted during composition, so the posted time reflects the latest
    // recomposition rather than the click.
    val postText = stringResource(Res.string.taxi_post_text, entry.from, entry.to, formatLocalClock(nowMillis()))
    // Rebuilding the lambda when postText changes keeps it from posting outdated text. The pickup
    // and destination holders are read at click time, so they are never captured stale.
    val request = remember(state, postText, entry, onRequested) {
        {
            state.sendPublic(
                postText,
                null,
                taxi = TaxiRide(entry.from, entry.to, org.quaveto.evritro.core.nowMillis(),
                    pickup.value?.first ?: entry.lat, pickup.value?.second ?: entry.lng,
                    dest.value?.first ?: entry.toLat, dest.value?.second ?: entry.toLng)
            )
            // Called only after sendPublic returns.
            onRequested()
        }
    }
    // Turning off the platform default width lets fillMaxSize below cover the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(PsColors.frame),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                // The close button calls the same onDismiss as a back press or an outside tap.
                Box(Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onDismiss), contentAlignment = Alignment.Center) {
                    Icon(Icons.Rounded.Close, null, tint = Color.White)
                }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // A single line keeps long addresses from pushing the map down.
                    Text(stringResource(Res.string.taxi_row_from) + " " + entry.from, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(stringResource(Res.string.taxi_row_to) + " " + entry.to, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
            // The weight gives the map all height left after the header and the button. When the
            // button is hidden, the map takes that space too.
            Box(modifier = Modifier.weight(1f).fillMaxWidth().framedPanel(), contentAlignment = Alignment.TopStart) {
                // Any of the three positions may still be null here, either while the lookup runs
                // or when search finds nothing.
                OsmRouteMap(me.value, pickup.value, dest.value, modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(20.dp)))
            }
            // Computed once per composition from the entry id and not from any state.
            if (canRequest) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(24.dp)).background(amber).clickable(onClick = request).padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center
                ) { Text(stringResource(Res.string.taxi_request_again), color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

// Uses the given coordinates, otherwise the first address search hit for the text near the user
private suspend fun resolve(me: MutableState<Pair<Double, Double>?>, lat: Double?, lng: Double?, text: String): Pair<Double, Double>? =
    if (lat != null && lng != null) lat to lng
    else searchAddresses(text, me.value).firstOrNull()?.let { it.lat to it.lng }
