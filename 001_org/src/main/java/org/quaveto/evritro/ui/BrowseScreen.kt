/*
 * Renders the browse screen as a grid of nearby peers. It reads many AppState flows as Compose
 * state, and throttles the nearby list and the activity map to one update per 400 ms. The nearby
 * list is narrowed by the text query, by hiding spammers, by the selected grid kind and by grid
 * visibility. It is then reordered so own profiles lead, chip-filter matches follow and the rest
 * trail. The top bar and chip row write grid kind, filters, query and recent searches back into
 * AppState, and the new values recompose the screen. A tap on a cell opens it with the ids of
 * every shown peer in display order.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.SingletonImageLoader
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.BusinessHours
import org.quaveto.evritro.core.GridKind
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.isGridVisible
import org.quaveto.evritro.core.matchesGridQuery
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.platformName
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.IdentityMenu
import org.quaveto.evritro.ui.components.SearchBox
import org.quaveto.evritro.ui.components.ShareAppDialog
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.animatedStatusColor
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.lookingForLabels
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.ui.components.stretchToWindowBorder
import org.quaveto.evritro.ui.icons.RefreshGlyph
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.referral_activated_toast
import evritro.shared.generated.resources.search_hint

/** Collects the flow, emitting at most one new value per [throttleMs]. */
@Composable
private fun <T> StateFlow<T>.collectAsStateThrottled(throttleMs: Long): State<T> =
    produceState(value, this) {
        // Starting at zero makes the first wait negative, because the clock is far past zero, so
        // the first value is written at once.
        var lastEmit = 0L
        // collectLatest cancels a pending delay when a newer value arrives. lastEmit only moves on
        // a write, so each restarted wait is shorter, and a burst ends in one write of its latest
        // value when the window closes.
        collectLatest {
            // Example: with throttleMs 400 and the last write 100 ms ago, wait is 300 and the
            // value lands 300 ms later; 500 ms ago gives -100 and no delay.
            val wait = throttleMs - (nowMillis() - lastEmit)
            if (wait > 0) delay(wait)
            value = it
            // The stamp is taken after the write, so the next window is measured from when the
            // value was actually published.
            lastEmit = nowMillis()
        }
    }

/**
 * Adaptive grid (min 118 dp per cell) of nearby peers, with a top bar holding
 * the profile avatar, search, refresh/share buttons and the filter chips.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrowseScreen(
    state: AppState, onEditProfile: () -> Unit, headerOnBorder: Boolean = false,
    onOpen: (id: String, video: List<String>) -> Unit,
    onOpenAt: ((id: String, rect: Rect, video: List<String>) -> Unit)? = null,
    /** Opens the public profile of a business. */
    onOpenBusiness: ((id: String) -> Unit)? = {},
) {
    // Coalesces nearby updates to at most one per 400 ms.
    val rawNearby by state.nearby.collectAsStateThrottled(400)
    // Warms the profile cache whenever the set of nearby peers changes.
    LaunchedEffect(rawNearby) { state.primeCachedProfiles(rawNearby.map { it.announce.nodeId }) }
    // From here on every nearby list the screen uses is the throttled one, so the filters and the
    // grid change at most once per 400 ms.
    val nearby = rawNearby
    val localReady by state.localReady.collectAsState()
    val profiles by state.profiles.collectAsState()
    val favorites by state.favorites.collectAsState()
    val me by state.myProfile.collectAsState()
    // Last-activity clock per peer.
    val peerActivity by state.peerActivityAt.collectAsStateThrottled(400)
    val unreachable by state.unreachablePeers.collectAsState()
    val nowTick = rememberNowTick()
    val publicPosts by state.publicPosts.collectAsState()
    val postLikeCounts by state.postLikeCounts.collectAsState()
    // Reported spammers not yet listed as spam.
    val spamReports by state.spamReports.collectAsState()
    // spamListed and spamReports together decide which cells are dimmed; neither removes a peer
    // from the grid.
    val spamListed = rememberSpamListed(state)
    // Set difference: a reported target that is already spam-listed is dropped here, so pending
    // holds only reports not yet acted on.
    val spamPending = remember(spamReports, spamListed) { spamReports.map { it.target }.toSet() - spamListed }
    // The query is restored from the last committed grid query.
    var query by remember { mutableStateOf(state.gridQuery.value) }
    val lfLabels = lookingForLabels()
    // The MutableState object itself is kept so it can be handed to IncognitoButton, letting the
    // callee read and write the same flag that showSubs delegates to.
    val showSubsState = remember { mutableStateOf(false) }
    var showSubs by showSubsState

    val refreshScope = rememberCoroutineScope()
    var refreshing by remember { mutableStateOf(false) }

    // Refreshes nearby peers and keeps the spinner visible for at least one second.
    fun runRefresh() {
        // Refresh button and pull gesture both land here, and this check skips a second start
        // while a refresh is still showing.
        if (refreshing) return
        refreshScope.launch {
            refreshing = true
            val t0 = nowMillis()
            state.refreshNearby()
            val elapsed = nowMillis() - t0
            // Example: if refreshNearby returns after 300 ms, the coroutine waits another 700 ms;
            // after 1500 ms it clears the flag at once.
            if (elapsed < 1000) delay(1000 - elapsed)
            refreshing = false
        }
    }

    // Dismissing the modal resets the flag, which is also what the "+" chip shows as its active
    // state.
    if (showSubs) SubscriptionModal(state) { showSubs = false }

    // With headerOnBorder the column stretches to the window border and gains a 2 dp top inset;
    // otherwise it only fills the given space.
    Column(
        (if (headerOnBorder) Modifier.stretchToWindowBorder(true) else Modifier).fillMaxSize()
            .background(PsColors.frame).padding(top = if (headerOnBorder) 2.dp else 0.dp)
    ) {
        val recentSearches by state.recentSearches.collectAsState()
        val filters by state.gridFilters.collectAsState()
        val gridKind by state.gridKind.collectAsState()
        val favOnly = filters.favorites
        val onlineOnly = filters.online
        val newOnly = filters.fresh
        // Only these four kinds count as business grids. That switches the online chip and the
        // status dot to opening hours and routes taps to the business profile.
        val businessKind = gridKind == GridKind.Restaurants ||
            gridKind == GridKind.Businesses || gridKind == GridKind.Doctors ||
            gridKind == GridKind.Lawyers
        // Online requires the online bit and an announce younger than 5 minutes.
        val onlineNow: (Announce) -> Boolean =
            remember { { a -> a.online && nowMillis() - a.ts < 300_000L } }
        // Keyed on peerActivity so the lambda sees the current map. Example: an announce marked
        // offline but with activity 2 minutes ago still counts as live; after more than 5 minutes
        // neither test passes.
        val liveNow: (Announce) -> Boolean =
            remember(peerActivity) { { a -> onlineNow(a) || peerActivity[a.nodeId]?.let { nowMillis() - it < 300_000L } == true } }

        // Top bar: own avatar, search box, refresh (desktop/web only) and share.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        ) {
            val incognito by state.incognito.collectAsState()
            // The avatar ring uses the danger colour while incognito and the online colour
            // otherwise.
            val statusColor = animatedStatusColor(if (incognito) PsColors.danger else PsColors.statusOnline)
            // With parked profiles the avatar opens the identity menu, otherwise the editor.
            var identityMenu by remember { mutableStateOf(false) }
            val parkedProfiles by state.parkedProfiles.collectAsState()
            Box(contentAlignment = Alignment.TopStart) {
                Avatar(me.avatarBytes, 44.dp, true, statusColor, statusColor) {
                    if (parkedProfiles.isEmpty()) onEditProfile() else identityMenu = true
                }
                IdentityMenu(state, identityMenu, { identityMenu = false }, onEditProfile)
            }
            Spacer(Modifier.width(12.dp))
            val hintRes = stringResource(Res.string.search_hint)
            // Typing only updates the local query; the submit action stores the current query
            // among recent searches, which feed the chip row.
            SearchBox(query, { query = it }, hintRes, Modifier.weight(1f)) { state.rememberSearch(query) }
            // The platform name is checked once per screen instance; only names starting with
            // Desktop or Web get the refresh button, since other platforms rely on
            // pull-to-refresh.
            val isDesktopOrWeb = remember { platformName().let { it.startsWith("Desktop") || it.startsWith("Web") } }
            if (isDesktopOrWeb) {
                Spacer(Modifier.width(8.dp))
                Box(Modifier.size(44.dp).clip(CircleShape)
                    .background(if (refreshing) amber else chipBg)
                    .clickable { runRefresh() },
                    contentAlignment = Alignment.Center) {
                    RefreshGlyph(20.dp, if (refreshing) Color.Black else Color.White)
                }
            }
            Spacer(Modifier.width(8.dp))
            var showShare by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.Center, modifier = Modifier
                .size(44.dp).clip(CircleShape)
                .background(if (showShare) amber else chipBg)
                .clickable { showShare = true }) {
                Icon(Icons.Rounded.Share, null, Modifier.size(20.dp), if (showShare) Color.Black else Color.White)
            }
            val referralCode by state.referralCode.collectAsState()
            val referredBy by state.referredBy.collectAsState()
            if (showShare) ShareAppDialog(
                onDismiss = { showShare = false },
                referralCode = referralCode,
                onActivateReferral = {
                    state.setReferredBy(it)
                    AppToast.show(Res.string.referral_activated_toast)
                },
                referredBy = referredBy,
            )
        }

        // Chip row: grid kind, subscriptions, filters and recent searches.
        LazyRow(
            Modifier.padding(bottom = 8.dp).ownHorizontalScroll().holdsHorizontalDrag(),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item {
                FilterChipBox(gridKind.name, true) {
                    // Cycles through the grid kinds by ordinal with wrap-around: the when below
                    // covers six kinds, so from ordinal 5 the next is (5 + 1) % 6 = 0.
                    state.setGridKind(GridKind.entries[(gridKind.ordinal + 1) % GridKind.entries.size])
                }
            }
            item { FilterChipBox("+", showSubs) { showSubs = true } }
            item { IncognitoButton(state, showSubsState)(this) }
            item { Box(Modifier.width(1.dp).height(24.dp).background(chipBg)) }
            // Each chip flips one flag through copy, leaving the other two filters as they were.
            item { FilterChipBox("●", onlineOnly) { state.setGridFilters(filters.copy(online = !onlineOnly)) } }
            item { FilterChipBox("★", favOnly) { state.setGridFilters(filters.copy(favorites = !favOnly)) } }
            item { FilterChipBox("N", newOnly) { state.setGridFilters(filters.copy(fresh = !newOnly)) } }
            // A recent-search chip is active when it equals the raw query, and tapping it replaces
            // the query with that text.
            items(recentSearches, key = { it }) { s -> FilterChipBox(s, query == s) { query = s } }
        }

        // Trimmed so that leading or trailing spaces neither change matching nor get stored as the
        // grid query.
        val q = query.trim()
        val convos by state.conversations.collectAsState()
        val unreadByPeer = remember(convos) { convos.associate { it.peer to it.unread } }
        // Runs on every change of the trimmed query, so AppState always holds the last trimmed
        // text the user saw applied.
        LaunchedEffect(q) { state.setGridQuery(q) }
        // A blank query skips matching entirely; otherwise each peer is tested against its
        // announce, its cached profile if any, and the looking-for labels.
        val textFiltered = if (q.isBlank()) nearby else {
            nearby.filter { n ->
                matchesGridQuery(n.announce, profiles[n.announce.nodeId], q, lfLabels)
            }
        }

        // Hidden spammers never appear, except the own profile.
        val spamHidden by state.spamHidden.collectAsState()
        val candidates = textFiltered.filter { n ->
            val id = n.announce.nodeId
            // Hidden spammers are excluded before the kind test, but the own id is exempt even if
            // it appears in the hidden set.
            if (id in spamHidden && !state.isMe(id)) return@filter false
            val p = profiles[id]
            // Kinds other than People and Rides need a cached profile with business data. A peer
            // whose profile has not loaded yet is therefore absent from those grids until it
            // arrives.
            when (gridKind) {
                GridKind.People -> true
                GridKind.Restaurants -> p?.business?.food == true
                GridKind.Businesses -> p?.business != null
                GridKind.Rides -> n.announce.driver
                GridKind.Doctors -> p?.business?.doctor == true
                GridKind.Lawyers -> p?.business?.lawyer == true
            } && isGridVisible(n.announce, p, state.isMe(id))
        }
        // Chip filters only reorder: matches first, the rest after.
        fun matchesChips(n: NearbyUser): Boolean {
            val nid = n.announce.nodeId
            val fin = profiles[nid]
            if (favOnly && nid !in favorites) return false
            if (onlineOnly) {
                // For businesses online means open now; without hours falls back to live presence.
                val open = businessOpenNow(businessKind, fin)
                // A non-null result means a business grid with business data, so a closed business
                // fails. Null falls back to live presence for people, rides, and businesses
                // without a profile.
                if (open != null) { if (!open) return false }
                else if (!liveNow(n.announce)) return false
            }
            // Each enabled chip must pass; with no chip enabled every peer matches.
            if (newOnly && !state.isNewPeer(nid)) return false
            return true
        }
        // Own profiles first, then chip matches, then the rest.
        val mine = candidates.filter { state.isMe(it.announce.nodeId) }
        val others = candidates.filter { !state.isMe(it.announce.nodeId) }
        // Order inside each group keeps the nearby order. Example: candidates [me, A, B, C] with
        // only B matching the chips give [me, B, A, C]. Own profiles are never tested against
        // chips.
        val shown = mine + others.filter { matchesChips(it) } + others.filter { !matchesChips(it) }

        // Pull and button share runRefresh, so the one-second minimum and the overlap check apply
        // to both.
        PullToRefreshBox(isRefreshing = refreshing, onRefresh = {
            runRefresh()
        }, modifier = Modifier.fillMaxSize().framedPanel()) {
            when {
                // The loading icon shows only while local state is not ready and nothing is
                // nearby. Once any peer exists, the filtered branches take over even before
                // readiness.
                !localReady && nearby.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { EmptyListIcon(loading = true) }
                // When filters or query leave nothing to show, the icon spins only during a
                // refresh, and a non-blank query is offered as a chip.
                shown.isEmpty() -> BoxWithConstraints(Modifier.fillMaxSize()) {
                    Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                        EmptyListIcon(loading = refreshing)
                        if (q.isNotBlank()) {
                            Spacer(Modifier.height(12.dp))
                            // Clearing the query here also clears the stored grid query through
                            // the effect on the trimmed text.
                            FilterChipBox(q, true) { query = "" }
                        }
                    }
                }
                else -> {
                val pic = LocalPlatformContext.current
                // Preloads the avatars of the shown peers.
                LaunchedEffect(shown, profiles) {
                    val loader = SingletonImageLoader.get(pic)
                    shown.forEach { u ->
                        profiles[u.announce.nodeId]?.let {
                            loader.enqueue(ImageRequest.Builder(pic).data(it.avatarBytes).build())
                        }
                    }
                }
                // The scroll position is saved under the "nearby" key, so it survives leaving and
                // returning to the screen.
                val gridState = rememberSavedGridState("nearby")
                val myIncognito by state.incognito.collectAsState()
                LazyVerticalGrid(
                    columns = AdaptiveMinColumns(118.dp, 3),
                    modifier = Modifier.fillMaxSize().touchDragScroll(gridState),
                    state = gridState,
                    contentPadding = PaddingValues(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Keying by node id keeps each cell's remembered bounds attached to its peer
                    // when the order changes.
                    items(shown, key = { it.announce.nodeId }) { n ->
                        val id = n.announce.nodeId
                        val profile = profiles[id]
                        // A peer with no recorded activity falls back to its announce timestamp.
                        val lastActive = maxOf(n.announce.ts, peerActivity[id] ?: 0L)
                        // In business grids opening hours decide the dot; elsewhere, or without
                        // business data, presence decides it.
                        val live = businessOpenNow(businessKind, profile) ?: liveNow(n.announce)
                        // nowTick recomposes cells as time passes. Example: last activity 4
                        // minutes ago is recent; a minute later the dot turns grey unless another
                        // case applies.
                        val recent = nowTick - lastActive < 300_000L
                        val dimmed = id in spamListed || id in spamPending
                        // Bounds are refreshed on every placement, so the rectangle passed to
                        // onOpenAt matches where the cell currently sits in the window.
                        var bounds by remember { mutableStateOf(Rect.Zero) }
                        Box(
                            Modifier.aspectRatio(1f).clip(RoundedCornerShape(8.dp))
                                .background(chipBg)
                                .onGloballyPositioned { bounds = it.boundsInWindow() }
                                .clickable {
                                    // The whole shown list is passed in display order, so the
                                    // opened view can move between the same peers.
                                    val ids = shown.map { it.announce.nodeId }
                                    when {
                                        // Business routing wins only in a business grid with
                                        // business data, and a null onOpenBusiness makes the tap
                                        // do nothing. Otherwise the positioned open is preferred
                                        // when provided.
                                        businessKind && profile?.business != null -> onOpenBusiness?.invoke(id)
                                        onOpenAt != null -> onOpenAt(id, bounds, ids)
                                        else -> onOpen(id, ids)
                                    }
                                },
                        ) {
                            Text(
                                profile?.displayName ?: id,
                                Modifier.align(Alignment.BottomStart).padding(6.dp),
                                color = if (dimmed) Color.Gray else Color.White,
                                maxLines = 1,
                            )
                            Box(
                                Modifier.align(Alignment.TopEnd).padding(6.dp).size(10.dp).clip(CircleShape)
                                    .background(
                                        when {
                                            // The first case that holds sets the dot: live, then
                                            // unreachable, then active within 5 minutes, else
                                            // grey.
                                            live -> PsColors.online
                                            id in unreachable -> PsColors.danger
                                            recent -> amber
                                            else -> Color.Gray
                                        }
                                    )
                            )
                            // The star overlays the top-left corner for favourites, independent of
                            // whether the favourites chip is on.
                            if (id in favorites) Text("★", Modifier.align(Alignment.TopStart).padding(6.dp), color = amber)
                        }
                    }
                }
                }
            }
        }
    }
}

// Filter chip: round badge for icons and single characters, pill with text otherwise.
@Composable
internal fun FilterChipBox(
    label: String, active: Boolean, activeBg: Color = chipBg,
    labelColor: Color? = null, icon: ImageVector? = null, onClick: () -> Unit,
) {
    // The dot, star, "N" and "+" chips are one character and render round; grid kind names and
    // searches render as pills.
    val round = icon != null || label.length <= 1
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.then(if (round) Modifier.size(36.dp).clip(CircleShape) else Modifier.clip(RoundedCornerShape(20.dp)))
            .background(if (active) activeBg else chipBg)
            .then(if (!active) Modifier else if (round) Modifier.border(1.5.dp, PsColors.online, CircleShape) else Modifier.border(1.5.dp, PsColors.online, RoundedCornerShape(20.dp)))
            .clickable(onClick = onClick)
            .then(if (round) Modifier else Modifier.padding(horizontal = 16.dp, vertical = 8.dp)),
    ) {
        // With an icon the label becomes its content description instead of visible text.
        if (icon != null) Icon(icon, label, Modifier.size(20.dp), tint = labelColor ?: Color.White)
        else Text(label, color = labelColor ?: Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

// Open-now state of a business; null when not a business kind or without business info.
private fun businessOpenNow(businessKind: Boolean, fin: Profile?): Boolean? =
    if (!businessKind) null else fin?.business?.let { BusinessHours.isOpenNow(it.hours) }

/**
 * Shows the screen with preview state and no-op callbacks for profile editing and opening.
 */
@Preview
@Composable private fun BrowseScreenPreview() = PsPreview { BrowseScreen(it, { }, onOpen = { _, _ -> }) }
