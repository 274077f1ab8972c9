/*
 * Renders one row of an address-suggestion list: a place icon, the hit's title and optional
 * subtitle, and the distance from the current pickup when it is known. The class holds the
 * suggestion list and the shared mutable states for pickup, destination, active field and hits,
 * all passed in by the caller. A tap builds a SelectHitAction from those states plus the hide
 * callback, focus manager and keyboard controller, and runs it at once.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.AddressHit
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.ui.theme.PsColors

class TaxiRequestDialogItem(
    private val items: List<AddressHit>,
    private val hider: () -> Unit,
    private val focus: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val pickup: MutableState<RouteStop>,
    private val active: MutableState<RouteField>,
    private val destination: MutableState<RouteStop>,
    private val hits: MutableState<List<AddressHit>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this lookup throws.
        val hit = items[index]

        // Distance from the pickup point in km, only when the pickup has coordinates
        val pLat = pickup.value.lat
        val pLng = pickup.value.lng
        val km = if (pLat == null || pLng == null) null else {
            val meters = Geohash.distanceMeters(pLat, pLng, hit.lat, hit.lng)
            // Converts metres to kilometres, so 2500 metres becomes 2.5; when km is null, no
            // distance label is drawn.
            meters / 1000.0
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A new action is built on each click, capturing this row's hit, and the
                    // trailing () invokes it immediately.
                    SelectHitAction(
                        hit = hit,
                        hider = hider,
                        focus = focus,
                        keyboard = keyboard,
                        active = active,
                        pickup = pickup,
                        destination = destination,
                        hits = hits
                    )()
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Rounded.Place,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = PsColors.textSecondary
            )
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the text column only the width left after the icon and distance
            // label, so long titles are ellipsized instead of pushing the label off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = hit.title,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // With a blank subtitle the row shows only the title line.
                if (hit.subtitle.isNotBlank()) {
                    Text(
                        text = hit.subtitle,
                        color = PsColors.textSecondary,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The spacer and label are added only when a distance exists; distanceLabel formats
            // the kilometre value.
            km?.let {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = distanceLabel(it),
                    color = PsColors.textSecondary,
                    fontSize = 14.sp
                )
            }
        }
        // A start inset of 56dp is the 16dp row padding plus the 24dp icon plus the 16dp spacer,
        // so the divider lines up with the text.
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
            color = PsColors.divider
        )
    }
}
