/*
 * Shows a searchable list of nearby peers whose profile carries a business entry accepted by kind.
 * It reads nearby users, profiles, peer activity and unreachable peers from AppState flows and
 * joins each nearby user to its profile's business entry. It then keeps the entries whose shown
 * name or address contains the trimmed search text. Each row reuses ContactRow with a profile copy
 * that carries the business name and photos. The status dot follows opening hours first and falls
 * back to presence only when the hours give no answer. The filter text and list state are obtained
 * through remember helpers keyed by filterName.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.BusinessHours
import org.quaveto.evritro.ui.components.ContactRow
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.statusDotColor
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * Lists nearby users whose business profile is accepted by [kind]. Search filters on
 * name/address.
 */
@Composable
fun BusinessListScreen(
    state: AppState,
    onOpen: (String) -> Unit,
    kind: BusinessListKind,
    filterName: String,
    searchHint: StringResource,
) {
    val nearby by state.nearby.collectAsState()
    val profiles by state.profiles.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val unreachable by state.unreachablePeers.collectAsState()
    // The tick reaches only the fallback dot colour and is not a key of listed, so each tick
    // refreshes dots without rebuilding the filtered list.
    val nowTick = rememberNowTick()
    var filter by rememberSavedFilter(filterName)
    // The list is rebuilt only when nearby, profiles or the filter text change.
    val listed = remember(nearby, profiles, filter) {
        nearby
            .mapNotNull { u ->
                val p = profiles[u.announce.nodeId] ?: return@mapNotNull null
                val biz = p.business ?: return@mapNotNull null
                if (!kind.accepts(biz)) return@mapNotNull null
                // The shown name is the business name, or the display name if that is blank, or an
                // empty string. With both missing, only a blank filter or an address match keeps
                // the row. The filter is trimmed and case-insensitive, so " cafe " matches "Cafe".
                Triple(u, biz, biz.name.ifBlank { p.displayName ?: "" })
            }
            .filter { (_, biz, name) ->
                filter.isBlank() ||
                    name.contains(filter.trim(), ignoreCase = true) ||
                    biz.address.contains(filter.trim(), ignoreCase = true)
            }
    }
    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
            Column(Modifier.fillMaxSize()) {
                FilterBar(filter, stringResource(searchHint)) { filter = it }
                // This branch is also taken when peers exist but the search excludes them all.
                if (listed.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { EmptyListIcon() }
                } else {
                    val bListState = rememberSavedListState(filterName)
                    LazyColumn(
                        Modifier.fillMaxSize().touchDragScroll(bListState),
                        state = bListState,
                    ) {
                        // LazyColumn needs unique keys, so each nodeId is expected once in nearby.
                        items(listed, key = { it.first.announce.nodeId }) { (u, biz, name) ->
                            val id = u.announce.nodeId
                            // Business row shows the business name and the business photos.
                            val displayProfile = profiles[id]?.copy(displayName = name, photos = biz.photos)
                            ContactRow(
                                id = id,
                                profile = displayProfile,
                                fallbackName = name,
                                distanceKm = u.bizDistanceKm,
                                dotColor = when (BusinessHours.isOpenNow(biz.hours)) {
                                    true -> PsColors.statusOnline          // open
                                    false -> PsColors.danger               // closed
                                    null -> statusDotColor(u.announce, peerActivity[id], nowTick, id in unreachable) ?: PsColors.offlineDot
                                },
                                extraLine = {
                                    Text(biz.address,
                                        color = PsColors.textSecondary, fontSize = 13.sp,
                                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                                },
                                onOpen = onOpen,
                            )
                            HorizontalDivider(Modifier.padding(start = 82.dp), color = PsColors.surfaceDark)
                        }
                    }
                }
            }
        }
    }
}
