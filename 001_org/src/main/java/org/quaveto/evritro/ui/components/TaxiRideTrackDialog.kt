/*
 * Shows a full-screen dialog that tracks one taxi ride: a header with the from and to addresses
 * and a close button, above a map of the user's position, the pickup, the destination and the
 * driver. Pickup and destination come from the entry's stored coordinates when both are present;
 * otherwise they are geocoded once per entry id. The driver marker is read from the shared
 * driverPositions flow in AppState, so the map recomposes whenever that flow emits. All points
 * start null and fill in asynchronously.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.searchAddresses
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_row_from
import evritro.shared.generated.resources.taxi_row_to

@Composable
fun TaxiRideTrackDialog(
    state: AppState,
    entry: TaxiHistoryEntry,
    onDismiss: () -> Unit,
) {
    val driverPositions by state.driverPositions.collectAsState()
    // Strips an "offer:" prefix to get the driverPositions key, so "offer:42" looks up "42". Only
    // the first two components are kept as a pair. The result is null when no position is stored
    // for that key.
    val driverLive = driverPositions[entry.id.removePrefix("offer:")]?.let { it.first to it.second }

    // These values are remembered across recompositions but not keyed by entry, so the effect
    // below overwrites them whenever entry.id changes.
    var me by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var pickup by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var dest by remember { mutableStateOf<Pair<Double, Double>?>(null) }

    // Uses stored coordinates when complete, otherwise geocodes the address near the current position
    suspend fun resolve(addr: String, lat: Double?, lng: Double?): Pair<Double, Double>? = when {
        // Stored coordinates are used only when both are present; a lone lat or lng falls through
        // to the search. The first search hit is taken, and the result is null when the search
        // finds nothing.
        lat != null && lng != null -> lat to lng
        else -> searchAddresses(addr, me).firstOrNull()?.let { it.lat to it.lng }
    }

    // Runs on first composition and restarts whenever entry.id changes, cancelling any search
    // still in progress.
    LaunchedEffect(entry.id) {
        // Builds a pair only when both coordinates exist; otherwise the value stays null.
        pickup = entry.lat?.let { a -> entry.lng?.let { a to it } }
        dest = entry.toLat?.let { a -> entry.toLng?.let { a to it } }
        // Must be set before the resolve calls, because resolve passes me to searchAddresses.
        me = state.currentPickup()?.let { it.lat to it.lng }
        // Pickup is still null only when a coordinate is missing, so this call always takes the
        // search branch with entry.from.
        if (pickup == null) pickup = resolve(entry.from, entry.lat, entry.lng)
        if (dest == null) dest = resolve(entry.to, entry.toLat, entry.toLng)
    }

    val uiLabelFrom = stringResource(Res.string.taxi_row_from)
    val uiLabelTo = stringResource(Res.string.taxi_row_to)

    // Turning off the platform default width lets the Column below fill the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.frame)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Rounded.Close,
                        null,
                        tint = Color.White
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The weight makes the address column take the width left beside the close button,
                // and maxLines keeps the header to two lines.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "$uiLabelFrom ${entry.from}",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Text(
                        "$uiLabelTo ${entry.to}",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }
            // The weight gives the map all the vertical space below the header.
            Box(modifier = Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                // Any point may still be null while resolution runs, and driver is null when no
                // live position is known.
                OsmRouteMap(
                    me = me,
                    pickup = pickup,
                    dest = dest,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(20.dp)),
                    driver = driverLive
                )
            }
        }
    }
}
