/*
 * Draws one row of a visitor list for a lazy list: the caller builds a VisitorsItemContent from
 * the shared list and lookup data, then calls it with a row index. The row shows the peer's avatar
 * tile, a display name, how long ago the visit was, an optional "new" badge and a status dot,
 * followed by a divider. Tap and long-press are both handled on the whole row: tap goes through
 * the open action, and long-press passes the item to the menu action together with the shared
 * menuPeer state. No state is kept in the class itself; every recomposition reads the lists, maps
 * and sets it was built with.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalFireDepartment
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.PeerStatusDot
import org.quaveto.evritro.ui.components.timeAgo
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.InterestItem
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.new_badge

/** The per-visitor row body. */
@Suppress("LongParameterList")
internal class VisitorsItemContent(
    private val items: List<InterestItem>,
    private val state: AppState,
    private val onOpen: (String) -> Unit,
    private val menuPeer: MutableState<String?>,
    private val spamListed: Set<String>,
    private val profiles: Map<String, Profile>,
    private val unknownUser: String,
    private val nearby: List<NearbyUser>,
    private val seenAt: Long,
    private val seenEvents: Set<String>,
) {
    /**
     * The opt-in is needed because combinedClickable is marked with ExperimentalFoundationApi.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or this throws; it is expected to come from a lazy list
        // sized to the same items.
        val item = items[index]
        // The click lambdas are remembered with their inputs as keys, so they are rebuilt only
        // when item, state or onOpen change.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onLongClick = remember(item) { VisitorsMenuPeerAction(item, menuPeer) },
                        onClick = remember(state, item, onOpen) { VisitorsOpenAction(state, item, onOpen) },
                    )
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar tile with a frame in the danger colour when the peer is spam-listed.
            Box(
                modifier =
                    Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(PsColors.tileBg)
                        .border(
                            1.5.dp,
                            if (item.peer in spamListed) PsColors.danger else PsColors.frame,
                            RoundedCornerShape(10.dp),
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // The avatar bytes are null when profiles has no entry for this peer.
                BytesImage(
                    profiles[item.peer]?.avatarBytes,
                    Modifier.fillMaxSize(),
                    ContentScale.Crop,
                ) {
                    // This trailing lambda is BytesImage's own content slot; BytesImage decides
                    // when the placeholder glyph appears.
                    Text("👤")
                }
            }
            Spacer(Modifier.width(12.dp))
            // The weight is 1f, so the name takes all width left after the fixed-size parts, and
            // maxLines of 1 keeps a long name on a single line.
            Text(
                nameOf(state, unknownUser, profiles, nearby, item.peer),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                // The time label sits above the badge in a right-aligned column, so it stays at
                // the row's right edge.
                Text(
                    timeAgo(item.ts),
                    color = PsColors.textSecondary,
                    fontSize = 12.sp,
                )
                // Fire badge for visits newer than the last seen time that are not yet marked as seen.
                if (item.ts > seenAt && "visit:${item.peer}|${item.ts}" !in seenEvents) {
                    Spacer(Modifier.height(4.dp))
                    Icon(
                        Icons.Rounded.LocalFireDepartment,
                        stringResource(Res.string.new_badge),
                        modifier = Modifier.size(20.dp),
                        tint = PsColors.newBadge,
                    )
                }
            }
            // The status dot comes after the time column, so it is the last element at the right.
            PeerStatusDot(state, item.peer)
        }
        // The 82 dp start inset is 16 dp of row padding, plus the 54 dp avatar, plus the 12 dp
        // spacer, so the divider begins under the name.
        HorizontalDivider(
            Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark,
        )
    }
}
