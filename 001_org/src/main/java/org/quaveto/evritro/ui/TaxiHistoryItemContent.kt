/*
 * Draws one taxi history entry as a list row followed by an inset divider, picking the entry from
 * the list by index. The row's photo, time text, distance, badge and actions all come from the
 * entry's flags. Each callback is a small object wrapped in remember, keyed on its inputs, so it
 * is rebuilt only when those inputs change. The clock, peer profiles and own profile are read
 * through State holders. A click writes the chosen entry into historyEntry or trackEntry, which
 * the caller watches.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.ui.components.TaxiRequestRow
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_active
import evritro.shared.generated.resources.taxi_cancelled
import evritro.shared.generated.resources.taxi_cancelled_no_driver
import evritro.shared.generated.resources.taxi_finished_status
import evritro.shared.generated.resources.taxi_post_text
import evritro.shared.generated.resources.taxi_reask

internal class TaxiHistoryItemContent(
    private val items: List<TaxiHistoryEntry>,
    private val state: AppState,
    private val scope: CoroutineScope,
    private val now: State<Long>,
    private val profiles: State<Map<String, Profile>>,
    private val me: State<Profile>,
    private val onOpenProfile: (String) -> Unit,
    private val historyEntry: MutableState<TaxiHistoryEntry?>,
    private val trackEntry: MutableState<TaxiHistoryEntry?>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val h = this.items[index]
        // Only the user's own requests can be asked again: no offeredTo, an id without the
        // "offer:" prefix, and no longer active.
        val repeatable = h.offeredTo == null && !h.id.startsWith("offer:") && !h.active
        // The current clock from now is stamped here, not the entry's time, so this text changes
        // as now ticks and the remembered RepeatRide is rebuilt with it.
        val repeatText = stringResource(
            Res.string.taxi_post_text,
            h.from,
            h.to,
            formatLocalClock(this.now.value),
        )
        // Distance appears only when all four coordinates are present; the result is divided by
        // 1000.0, so 2500 becomes 2.5 km.
        val histKm = if (h.lat != null && h.lng != null && h.toLat != null && h.toLng != null)
            Geohash.distanceMeters(h.lat, h.lng, h.toLat, h.toLng) / 1000.0 else null
        // An offer shows the peer's avatar. If that profile is missing or gives null, or the entry
        // is not an offer, the own profile's avatar is used instead.
        val bs = h.offeredTo?.let { offeredTo ->
            this.profiles.value[offeredTo]?.let { getAvatarBytes(it) }
        } ?: getAvatarBytes(this.me.value)
        TaxiRequestRow(
            photo = bs,
            from = h.from,
            to = h.to,
            timeText = if (h.cancelled && h.cancelReason == "no_driver") {
                // A cancellation with reason "no_driver" adds the localized explanation after a
                // middle-dot separator.
                formatDate(h.at) + " " + formatLocalClock(h.at) + " · " +
                    stringResource(Res.string.taxi_cancelled_no_driver)
            } else {
                formatDate(h.at) + " " + formatLocalClock(h.at)
            },
            distanceKm = histKm,
            mine = h.offeredTo == null,
            onDelete = remember { {} },
            actions = false,
            // finished or cancelled rows open the history detail, active offers and rides get their own action
            onClick = if (!h.active) {
                if (h.cancelled || h.finished) {
                    remember(h) { SetHistoryEntry(historyEntry, h) }
                } else {
                    // An inactive entry that is neither cancelled nor finished gets no click
                    // handler.
                    null
                }
            } else if (h.id.startsWith("offer:")) {
                // An active entry with an "offer:" id opens its ride through the scope; any other
                // active entry is selected for tracking.
                remember(scope, h) { NavigateToRide(scope, h) }
            } else {
                remember(h) { SetTrackEntry(trackEntry, h) }
            },
            badge = when {
                // Order decides the badge: cancelled wins over finished, and finished over active,
                // so an entry with several flags shows only the first match.
                h.cancelled -> stringResource(Res.string.taxi_cancelled)
                h.finished -> stringResource(Res.string.taxi_finished_status)
                h.active -> stringResource(Res.string.taxi_active)
                else -> null
            },
            onCancel = if (h.active)
                remember(state, h) { CancelTaxiRide(state, h) } else null,
            cancelled = h.cancelled,
            blurred = false,
            onPhotoClick = h.offeredTo?.let { peer ->
                remember(onOpenProfile, peer) { OpenProfile(onOpenProfile, peer) }
            },
            action = if (repeatable) stringResource(Res.string.taxi_reask) else null,
            onAction = remember(
                state,
                repeatText,
                h
            ) { RepeatRide(state, repeatText, h) },
        )
        // The divider is inset 82 dp from the start edge.
        HorizontalDivider(
            modifier = Modifier
                .padding(start = 82.dp),
            color = PsColors.surfaceDark,
        )
    }
}
