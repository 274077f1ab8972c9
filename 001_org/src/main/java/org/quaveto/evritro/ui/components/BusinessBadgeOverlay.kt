/*
 * Draws a node's badge strip along the bottom of an enclosing Box: a star rating, a verification
 * check, a heart count and, when needed, an unverified warning. It collects the profiles and
 * incoming-interest flows from AppState, so a change to either recomposes the overlay. The strip
 * is pinned bottom-start at full width with the haze effect behind it, and the nullable verified
 * flag selects one of three looks.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.peerStars
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.business_unverified
import evritro.shared.generated.resources.verified_user

@Composable
fun BoxScope.BusinessBadgeOverlay(
    state: AppState,
    node: String,
    haze: HazeState,
    verified: Boolean?,
) {
    // Both snapshots are collected even though heartCount takes only the node, because they serve
    // as remember keys below; dropping one would leave the count stale when that flow changes.
    val profilesSnap by state.profiles.collectAsState()
    val interestsSnap by state.interestsIn.collectAsState()
    // Recomputed whenever the node, profiles or incoming interests change
    val likeCount = remember(node, profilesSnap, interestsSnap) { state.heartCount(node) }
    Column(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .fillMaxWidth()
            .hazeEffect(haze)
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(modifier = Modifier.padding(start = 12.dp, bottom = 4.dp), contentAlignment = Alignment.TopStart) {
            // The profile is looked up by node, so a node with no profile entry passes null to
            // peerStars.
            StarsRating(peerStars(profilesSnap[node]), starSize = 16.dp)
        }
        Row(
            modifier = Modifier.padding(start = 12.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only an explicit true gets the verified colour; false and null both show the
            // secondary tint.
            Icon(
                Icons.Rounded.CheckCircle,
                contentDescription = stringResource(Res.string.verified_user),
                modifier = Modifier.size(28.dp),
                tint = if (verified == true) PsColors.verified else PsColors.textSecondary,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description marks the heart as decorative, leaving the number
                // beside it to carry the meaning.
                Icon(Icons.Rounded.Favorite, null, modifier = Modifier.size(20.dp), tint = Color.White)
                Spacer(Modifier.width(4.dp))
                Text(
                    "$likeCount",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The warning appears only for an explicit false, so an unknown (null) status shows the
        // grey check without any warning text.
        if (verified == false) Text(
            stringResource(Res.string.business_unverified),
            modifier = Modifier.padding(start = 12.dp, bottom = 12.dp),
            color = PsColors.danger,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
