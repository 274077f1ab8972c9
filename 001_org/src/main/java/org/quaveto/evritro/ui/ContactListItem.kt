/*
 * Renders one contact row of a lazy list, picked by index from a list of peer ids. It reads the
 * shared nearby, profile, activity and unreachable states to build the row's distance, status dot
 * and frame color, and writes the shared menuPeer state on long press. After each row it draws an
 * inset divider. The list-wide flags (nowTick, blockedList, spamListed) come in through the
 * constructor, so each instance sees one snapshot of them.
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
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.ContactRow
import org.quaveto.evritro.ui.components.statusDotColor
import org.quaveto.evritro.ui.theme.PsColors

internal class ContactListItem(
    private val items: List<String>,
    private val unknownUser: String,
    private val nowTick: Long,
    private val blockedList: Boolean,
    private val spamListed: Set<String>,
    private val onOpen: (String) -> Unit,
    private val nearby: State<List<NearbyUser>>,
    private val profiles: State<Map<String, Profile>>,
    private val peerActivity: State<Map<String, Long>>,
    private val unreachable: State<Set<String>>,
    private val menuPeer: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val id = items[index]

        // If several nearby entries share this nodeId, firstOrNull keeps the first; with none,
        // distance and announce are null.
        val nearbyPeer = nearby.value.firstOrNull { it.announce.nodeId == id }
        val profile = profiles.value[id]
        val distanceKm = nearbyPeer?.distanceKm

        // Reading the State values above during composition ties this row to them, so it
        // recomposes when any of them changes.
        ContactRow(
            id,
            profile,
            unknownUser,
            distanceKm,
            statusDotColor(
                nearbyPeer?.announce,
                peerActivity.value[id],
                nowTick,
                id in unreachable.value
            ) ?: PsColors.offlineDot,
            frameColor = if (blockedList || id in spamListed) PsColors.danger
            else PsColors.frame,
            onLongClick = remember(id) { { menuPeer.value = id } },
            onOpen = onOpen
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark
        )
    }
}
