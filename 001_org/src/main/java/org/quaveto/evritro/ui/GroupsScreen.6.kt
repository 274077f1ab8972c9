package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.vm.AppState

/**
 * The name shown for a peer. Tries the profile's display name first, then the nearby
 * announce, then AppState's own name for the peer, and finally [unknownUser].
 */
private fun nameOf(
    state: AppState,
    unknownUser: String,
    profiles: Map<String, Profile>,
    nearby: List<NearbyUser>,
    peer: String
): String =
    profiles[peer]?.displayName
        ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.displayName
        ?: state.peerName(peer)
        ?: unknownUser

/** A peer counts as online when its nearby announce says so and is less than five minutes old. */
private fun isOnline(
    nearby: List<NearbyUser>,
    peer: String
): Boolean =
    nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.let {
        // 300000 ms is 5 × 60 × 1000, so an announce still flagged online stops counting once its
        // ts is five minutes old. An announce stamped ahead of the local clock gives a negative
        // age and still counts.
        it.online && nowMillis() - it.ts < 300000L
    } == true

/** Distance to a nearby peer in km; peers without a known distance sort last. */
private fun distanceOf(
    nearby: List<NearbyUser>,
    peer: String
): Double =
    nearby.firstOrNull { it.announce.nodeId == peer }?.distanceKm ?: Double.MAX_VALUE
