/*
 * Draws one row of a points-of-interest list inside a lazy list. PoiItemContent is built with the
 * items, state holders and callbacks, and invoke renders the entry at one index. The row has three
 * parts: an image tile that runs the business-open action, a title with a status, and a right
 * column with the distance and a head count. The status is moved, accepted or reviewing, based on
 * the seen record in poiSeen for the announce's node. Tapping anywhere else on the row runs the
 * person-open action.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.PoiPresence
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.venueGeohash
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.distanceLabel
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.poi_state_accepted
import evritro.shared.generated.resources.poi_state_moved
import evritro.shared.generated.resources.poi_state_reviewing

/**
 * Holds only references to state owned by the caller, so each read of a .value inside invoke sees
 * the latest state during recomposition.
 */
class PoiItemContent(
    private val items: List<NearbyUser>,
    private val canSeePeople: Boolean,
    private val onOpen: (String) -> Unit,
    private val profiles: State<Map<String, Profile>>,
    private val atPoiId: MutableState<String>,
    private val onOpenBusiness: (String) -> Unit,
    private val poiSeen: State<Map<String, Pair<String?, Long>>>,
    private val nowTick: MutableState<Long>,
    private val state: AppState,
    private val nearby: State<List<NearbyUser>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val u = items[index]
        val a = u.announce
        val prof = profiles.value[a.nodeId]
        val bi = prof?.business
        // The action is rebuilt only when canSeePeople, the announce or onOpen changes; otherwise
        // the remembered instance is reused across recompositions.
        val openPoi = remember(canSeePeople, a, onOpen) {
            PoisSubtabPersonOpenAction(canSeePeople, a, onOpen, atPoiId)
        }
        Row(
            Modifier.fillMaxWidth().clickable { openPoi() }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val openBiz = remember(bi, onOpenBusiness, a, onOpen) {
                PoisSubtabBusinessOpenAction(bi, onOpenBusiness, a, onOpen)
            }
            Box(
                Modifier.size(54.dp)
                    .clip(RoundedCornerShape(10.dp)).background(PsColors.tileBg)
                    .border(1.5.dp, PsColors.frame, RoundedCornerShape(10.dp))
                    .clickable { openBiz() },
                contentAlignment = Alignment.Center,
            ) {
                // An empty cover byte array counts as absent, so the profile avatar is tried next;
                // the lambda supplies the POI tab icon, tinted with the accent color.
                val bytes = bi?.cover?.bytes?.takeIf { it.isNotEmpty() }
                    ?: profiles.value[a.nodeId]?.avatarBytes
                BytesImage(bytes, Modifier.fillMaxSize(), ContentScale.Crop) {
                    Icon(Tab.Pois.icon, null, Modifier.fillMaxSize(), tint = PsColors.accent)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // The title falls back in order: non-blank business name, non-blank venue, profile
                // display name, then the announce's own display name.
                val nm = bi?.name?.takeIf { it.isNotBlank() }
                    ?: a.venue?.takeIf { it.isNotBlank() }
                    ?: profiles.value[a.nodeId]?.displayName ?: a.displayName
                Text(nm, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                val s = poiSeen.value[a.nodeId]
                val venue = a.venueGeohash()
                // PoiPresence.moved compares the stored seen geohash with the announce's current
                // venue geohash.
                val gone = PoiPresence.moved(s?.first, venue)
                // Review period of three days, in milliseconds.
                val rem = (259200000L - (nowTick.value - (s?.second ?: nowTick.value)))
                // Branch order matters: a moved POI shows as moved even after its review period
                // has run out.
                when {
                    gone -> Text(stringResource(Res.string.poi_state_moved), color = PsColors.danger, fontSize = 12.sp)
                    // rem reaches zero or less once at least 259,200,000 ms have passed since the
                    // seen timestamp.
                    rem <= 0L -> Text(stringResource(Res.string.poi_state_accepted), color = amber, fontSize = 12.sp)
                    else -> Text(
                        "${stringResource(Res.string.poi_state_reviewing)} · ${countdownLabel(rem)}",
                        color = PsColors.textSecondary, fontSize = 12.sp,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            Column(Modifier, horizontalAlignment = Alignment.End) {
                (state.preciseDistanceKm(a.loc.geohash) ?: u.distanceKm)
                    ?.let { Text(distanceLabel(it), color = PsColors.textSecondary, fontSize = 12.sp) }
                // The count is recomputed from the nearby list on each composition, so it can read
                // 0.
                Text("${peopleAtPoi(nearby.value, a).size}", color = amber, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The 82 dp inset equals the 16 dp row padding plus the 54 dp tile plus the 12 dp spacer,
        // so the divider starts under the title column.
        HorizontalDivider(color = PsColors.surfaceDark, modifier = Modifier.padding(start = 82.dp))
    }
}
