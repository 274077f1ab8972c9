/*
 * Draws a small circular presence dot for one peer. It collects the nearby announcements, per-peer
 * activity times, the unreachable set and a ticking clock from AppState, so the dot recomposes
 * when any of them changes. statusDotColor turns these into a colour, and the offline colour is
 * used when it returns null.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * Presence dot for a peer; falls back to the offline colour when no status
 * colour applies.
 */
@Composable
fun PeerStatusDot(state: AppState, peer: String, size: Int = 12) {
    val nearby by state.nearby.collectAsState()
    val activity by state.peerActivityAt.collectAsState()
    // The tick is passed with the activity time, so the colour is recomputed on each tick even
    // when no flow emits.
    val now = rememberNowTick()
    val unreachable by state.unreachablePeers.collectAsState()
    val color = statusDotColor(
        nearby.firstOrNull { it.announce.nodeId == peer }?.announce,
        activity[peer],
        now,
        peer in unreachable,
    ) ?: PsColors.OfflineDot
    // The fixed 10 dp gap is placed before the dot, so callers get left spacing without adding
    // their own.
    Spacer(Modifier.width(10.dp))
    Box(
        Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(color)
    )
}

@Preview
@Composable
private fun PeerStatusDotPreview() = PsPreview { PeerStatusDot(it, "peer-alice-0001") }
