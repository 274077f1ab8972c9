/*
 * Renders one row of a people list for a point of interest. The row takes a user and a distance in
 * kilometres from the captured list, looks up that user's profile in the shared profile state, and
 * shows an avatar, a name and a distance label, followed by a divider. Clicking either the row or
 * the avatar passes the user's nodeId to onOpen. The profile map is read during composition, so a
 * change to that state recomposes the row.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Aktuální mapa profilů podle nodeId.
 */
internal fun poiPeopleListProfiles(
    profilesState: State<Map<String, Profile>>,
): Map<String, Profile> =
    profilesState.value

/**
 * Řádek lidí v detailu POI — avatar s indikátorem online, jméno a formátovaná vzdálenost.
 * Klik předá nodeId osoby do [onOpen].
 */
internal class PoiPeopleListItem(
    private val items: List<Pair<NearbyUser, Double>>,
    private val onOpen: (String) -> Unit,
    private val profilesState: State<Map<String, Profile>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index into items, or the list access throws.
        val (u, km) = items[i]
        val a = u.announce

        // Keyed on onOpen and the announce, so the click lambda is rebuilt only when one of them
        // changes.
        val onClick = remember(onOpen, a) { { onOpen(a.nodeId) } }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            val prof = poiPeopleListProfiles(profilesState)[a.nodeId]
            val bytes = prof?.avatarBytes
            // Marked online only when the announce says online and its timestamp is under 300000
            // ms (five minutes) old. For example, a timestamp six minutes old gives false even
            // when online is set.
            val isRecent = a.online && (nowMillis() - a.ts < 5 * 60 * 1000)
            val onAvatarClick = remember(onOpen, a) { { onOpen(a.nodeId) } }
            Avatar(
                thumb = bytes,
                size = 54.dp,
                online = isRecent,
                onClick = onAvatarClick,
            )
            Spacer(Modifier.width(12.dp))
            val prof2 =
                poiPeopleListProfiles(profilesState)[a.nodeId]
            // A known profile name takes precedence over the name carried in the announce.
            val realName = prof2?.displayName ?: a.displayName
            val nameColor = Color.White
            Text(
                realName,
                modifier = Modifier.weight(1f),
                color = nameColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            // Both branches truncate rather than round. 0.4567 km shows as "456 m", and 2.9 km
            // shows as "2 km".
            val distLabel =
                if (km < 1.0) {
                    "${(km * 1000).toInt()} m"
                } else {
                    "${km.toInt()} km"
                }
            Text(
                distLabel,
                color = PsColors.TextSecondary,
                fontSize = 12.sp,
            )
        }
        // The start inset of 82 dp is 16 dp of padding, plus the 54 dp avatar, plus the 12 dp
        // spacer, so the divider starts under the name column.
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.SurfaceDark,
        )
    }
}
