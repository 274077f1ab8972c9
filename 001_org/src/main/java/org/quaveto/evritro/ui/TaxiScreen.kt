/*
 * Renders the taxi tab. A segmented header switches between a list of open ride postings (sub 0)
 * and three filtered views of the local ride history. Postings come from the public post feed.
 * They are filtered by visibility, by whether history already resolved them, and by age, then
 * sorted by distance. Map, track and history dialogs are driven by remembered state holders that
 * are handed to the row composables and rendered after the main column. The shared time tick
 * drives both the age filter and a history prune effect.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TaxiAlert
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.TaxiHistoryDialog
import org.quaveto.evritro.ui.components.TaxiRequestDialog
import org.quaveto.evritro.ui.components.TaxiRideTrackDialog
import org.quaveto.evritro.ui.components.TaxiRouteMapDialog
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.uiNowTick
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_create_title
import evritro.shared.generated.resources.taxi_empty
import evritro.shared.generated.resources.taxi_rides_empty

/**
 * The sub value is clamped only for the header. The body treats any non-zero value as history, and
 * any value other than 2 or 3 shows the non-cancelled entries.
 */
@Composable
fun TaxiScreen(
    state: AppState,
    sub: Int = 0,
    onSub: (Int) -> Unit = {},
    onOpenProfile: (String) -> Unit = {},
) {
    val profiles by state.profiles.collectAsState()
    val me by state.myProfile.collectAsState()
    val nearby by state.nearby.collectAsState()
    val posts by state.publicPosts.collectAsState()
    val nowMs by uiNowTick.collectAsState()
    val taxiHistory by state.taxiHistory.collectAsState()
    var showNew by remember { mutableStateOf(false) }
    // This is kept as a holder rather than only a delegated var so it can be passed to the posting
    // rows as mapPostDelegate, which ties them to the route map dialog below.
    val mapMsgState = remember { mutableStateOf<ChatMsg?>(null) }
    var mapMsg by mapMsgState
    // Passed to the history rows together with historyEntryState; a non-null value shows the
    // matching dialog at the end of the screen.
    val trackEntryState = remember { mutableStateOf<TaxiHistoryEntry?>(null) }
    var trackEntry by trackEntryState
    val historyEntryState = remember { mutableStateOf<TaxiHistoryEntry?>(null) }
    var historyEntry by historyEntryState
    // Holds the public UUIDs that already got an offer, so reopening the map for the same posting
    // reports the offer as sent; it lives in remember, so it resets when the screen leaves
    // composition.
    var sentOffers by remember { mutableStateOf(setOf<String>()) }
    val scope = rememberCoroutineScope()
    // The same tick value feeds the expiry filter, the prune effect and the row delegates.
    val tick = nowMs

    /**
     * Distance in km to a taxi posting: the ride's own coordinates if set,
     * otherwise the poster's geohash; `null` when unknown.
     */
    fun distanceOf(post: ChatMsg): Double? {
        // A message without a taxi payload has no distance.
        val t = post.taxi ?: return null
        // Both coordinates must be set; a ride with only one of them falls back to the geohash
        // path.
        return if (t.lat != null && t.lng != null) {
            state.distanceKmTo(t.lat, t.lng)
        } else {
            // This yields null when the poster's geohash is unknown.
            state.peerGeohash(post.from)?.let { state.preciseDistanceKm(it) }
        }
    }

    // Each row is a pair of the posting and its distance, or null. Only taxi postings by this
    // user, or by a profile that passes isDisplayable, stay in the list.
    val rows = posts
        .filter { it.taxi != null && (state.isMe(it.from) || profiles[it.from].isDisplayable) }
        .filterNot {
            // A posting is dropped when a finished or cancelled history entry has its UUID as id,
            // either bare or prefixed. For example, post "abc" disappears once the entry
            // "offer:abc" is marked finished.
            taxiHistory.any { h ->
                (h.id == it.publicUuid || h.id == "offer:" + it.publicUuid) &&
                    (h.finished || h.cancelled)
            }
        }
        // Hide postings older than 30 minutes unless an offer on them was accepted.
        .filterNot {
            val t = it.taxi
            // For example, a ride with at = 1,000,000 ms is hidden once tick passes 1,000,000 +
            // 1,800,000 = 2,800,000, unless taxiOfferAccepted is true for it.
            t != null && t.at + 30 * 60_000L < tick && !state.taxiOfferAccepted(it.publicUuid)
        }
        // undetermined distances sink to the bottom of the sort (null keeps their relative order)
        .map { it to distanceOf(it) }
        .sortedWith(compareBy(nullsLast<Double>()) { it.second })
    // Prune resolved taxi history on every UI tick.
    LaunchedEffect(tick) { state.pruneTaxiHistoryNow() }

    Column(
        Modifier.fillMaxSize().background(PsColors.frame),
    ) {
        // Clamping keeps the header's selected index within taxiSubTabs even if the caller passes
        // an out-of-range sub.
        SegmentIconTabs(taxiSubTabs, sub.coerceIn(0, taxiSubTabs.lastIndex), onSub)
        if (sub != 0) {
            // History sub-tabs: 1 = not cancelled, 2 = cancelled for a reason
            // other than no driver, 3 = cancelled for lack of a driver
            val shown = taxiHistory.filter {
                when (sub) {
                    // Only the exact string "no_driver" counts as the lack of a driver; a null
                    // reason on a cancelled entry lands in tab 2.
                    2 -> it.cancelled && it.cancelReason != "no_driver"
                    3 -> it.cancelled && it.cancelReason == "no_driver"
                    else -> !it.cancelled
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                if (shown.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            EmptyListIcon()
                            Text(
                                stringResource(Res.string.taxi_rides_empty),
                                color = PsColors.textSecondary,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                    }
                } else {
                    // The two lists use different saved keys so each keeps its own scroll
                    // position.
                    val listState = rememberSavedListState("taxi.rides")
                    LazyColumn(Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
                        // Lazy list keys must be unique, so history entry ids are expected not to
                        // repeat within shown.
                        items(shown.size, key = { shown[it].id }) { i ->
                            TaxiHistoryItemContent(shown, state, scope, rememberUpdatedState(tick), rememberUpdatedState(profiles), rememberUpdatedState(me), onOpenProfile, historyEntryState, trackEntryState)(this, i)
                        }
                    }
                }
            }
        } else {
            Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                if (rows.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            EmptyListIcon()
                            Text(
                                stringResource(Res.string.taxi_empty),
                                color = PsColors.textSecondary,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                    }
                } else {
                    val listState = rememberSavedListState("taxi")
                    LazyColumn(Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
                        // Rows are keyed by public UUID, so a row keeps its state when the
                        // distance sort reorders the list.
                        items(rows.size, key = { rows[it].first.publicUuid }) { i ->
                            TaxiScreenItemRow(
                                posts = rows,
                                state = state,
                                profilesDelegate = rememberUpdatedState(profiles),
                                nowDelegate = rememberUpdatedState(tick),
                                nearbyDelegate = rememberUpdatedState(nearby),
                                mapPostDelegate = mapMsgState,
                            )(this, i)
                        }
                    }
                }
                // The create button exists only on the postings tab and floats over the bottom-end
                // corner of the panel.
                FloatingActionButton(
                    onClick = { showNew = true },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                    shape = CircleShape,
                    containerColor = amber,
                    contentColor = Color.Black,
                ) {
                    Icon(Icons.Default.TaxiAlert, stringResource(Res.string.taxi_create_title), Modifier.size(28.dp))
                }
            }
        }
    }
    // The dialog's dismiss callback clears the flag, which removes it from composition.
    if (showNew) TaxiRequestDialog(state, { showNew = false })
    trackEntry?.let { e ->
        TaxiRideTrackDialog(state, e) { trackEntry = null }
    }
    // A successful request from history closes the dialog and switches back to the postings tab.
    historyEntry?.let { e ->
        TaxiHistoryDialog(
            state, e,
            onDismiss = { historyEntry = null },
            onRequested = { historyEntry = null; onSub(0) },
        )
    }
    mapMsg?.let { msg ->
        val ride = msg.taxi
        // While the selected message has no taxi payload, nothing is drawn even though mapMsg
        // stays set.
        if (ride != null) {
            // The offer state is looked up by the posting's UUID in sentOffers, and a sent offer
            // adds that UUID.
            TaxiRouteMapDialog(
                state = state,
                ride = ride,
                posterId = msg.from,
                postUuid = msg.publicUuid,
                ownBroadcast = state.isMe(msg.from),
                offerSent = msg.publicUuid in sentOffers,
                onOfferSent = { sentOffers = sentOffers + msg.publicUuid },
                onDismiss = { mapMsg = null },
            )
        }
    }
}

/**
 * Preview of the postings tab built on the preview app state.
 */
@Preview
@Composable
private fun TaxiScreenPreview() =
    PsPreview { TaxiScreen(previewState()) }
