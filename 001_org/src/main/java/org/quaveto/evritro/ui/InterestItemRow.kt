/*
 * Draws one entry of an interests list inside a lazy list: an avatar tile, the peer's display
 * name, how long ago the interest arrived with an optional new badge, a heart button and a status
 * dot, then a divider. The class is built once with the item list and the lookup data that every
 * row shares, and its invoke operator is then called for each index from a LazyItemScope. A long
 * press passes the item and menuPeer to InterestPeerClick, a tap passes state, the item and onOpen
 * to InterestOpenClick, and the heart passes state and the item to InterestSendClick.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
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
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.PeerStatusDot
import org.quaveto.evritro.ui.components.timeAgo
import org.quaveto.evritro.ui.icons.HeartGlyph
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.InterestItem
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.new_badge

/**
 * Fields hold values read for every row: seenAt and seenEvents decide the badge, matches decides
 * whether the heart is filled and disabled, and profiles and nearby feed the avatar and name
 * lookups.
 */
class InterestItemRow(
    private val items: List<InterestItem>,
    private val state: AppState,
    private val onOpen: (String) -> Unit,
    private val menuPeer: MutableState<String?>,
    private val profiles: Map<String, Profile>,
    private val unknownUser: String,
    private val nearby: List<NearbyUser>,
    private val seenAt: Long,
    private val seenEvents: Set<String>,
    private val matches: Set<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]

        Row(
            modifier = Modifier.fillMaxWidth()
                .combinedClickable(
                    onLongClick = remember(item) { InterestPeerClick(item, menuPeer) },
                    onClick = remember(state, item, onOpen) { InterestOpenClick(state, item, onOpen) },
                )
                .padding(
                    horizontal = 16.dp,
                    vertical = 10.dp,
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Null when profiles has no entry for this peer or the profile has no avatar bytes, in
            // which case the Person icon is passed as the fallback.
            val avatar = profiles[item.peer]?.avatarBytes
            // The clip and the border use the same 10dp rounded shape, so the cropped image and
            // its frame share one outline.
            Box(
                Modifier.size(54.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(PsColors.tileBg)
                    .border(1.5.dp, PsColors.frame, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                BytesImage(
                    bytes = avatar,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    fallback = {
                        Icon(
                            Icons.Default.Person,
                            null,
                            tint = PsColors.textSecondary.copy(0.55f),
                            modifier = Modifier.size(28.dp)
                        )
                    },
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name all width left after the fixed-size parts, pushing the
            // time column and heart to the row's end, and maxLines = 1 keeps every row the same
            // height.
            Text(
                text = nameOf(
                    state = state,
                    unknownUser = unknownUser,
                    profiles = profiles,
                    nearby = nearby,
                    peer = item.peer
                ),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                Text(timeAgo(item.ts), color = PsColors.textSecondary, fontSize = 12.sp)
                // Badge only for interests newer than the last visit and not yet seen
                if (item.ts > seenAt &&
                    "interest:${item.peer}|${item.ts}" !in seenEvents
                ) {
                    // Example: with seenAt = 1000 and item.ts = 1200, the badge shows unless
                    // "interest:<peer>|1200" is already in seenEvents; with item.ts = 900 it never
                    // shows.
                    Spacer(Modifier.height(4.dp))
                    Icon(
                        Icons.Rounded.LocalFireDepartment,
                        stringResource(Res.string.new_badge),
                        tint = PsColors.newBadge,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // A matched peer gets a filled heart and a disabled button; the button is also
            // disabled when the peer is the local user.
            val isMatched = item.peer in matches
            Box(
                Modifier.size(48.dp).clip(CircleShape)
                    .clickable(
                        enabled = !isMatched && !state.isMe(item.peer),
                        onClick = remember(state, item) {
                            InterestSendClick(
                                state = state,
                                item = item,
                            )
                        }
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The argument is 1f when matched and 0f otherwise.
                HeartGlyph(if (isMatched) 1f else 0f)
            }
            PeerStatusDot(state = state, peer = item.peer)
        }
        // The start inset of 82dp is the 16dp row padding plus the 54dp avatar plus the 12dp
        // spacer, so the divider lines up with the name text.
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark
        )
    }
}
