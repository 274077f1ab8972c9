/*
 * Picks a random candidate who has at least one non-empty photo, then picks one of those photos.
 * Returns null when no candidate qualifies. Sorting by nodeId makes the result depend only on the
 * seed and the inputs.
 */
@file:JvmName("MissedHeroKt")

package org.quaveto.evritro.ui.components

import kotlin.random.Random
import org.quaveto.evritro.core.Profile

fun pickMissedHero(
    candidates: Set<String>,
    profiles: Map<String, Profile>,
    seed: Long,
): MissedHero? {
    val rnd = Random(seed)
    val peer =
        candidates.mapNotNull { profiles[it] }
            .filter { it.photos.any { p -> p.bytes.isNotEmpty() } }
            .sortedBy { it.nodeId }
            .randomOrNull(rnd)
            ?: return null
    val photo = peer.photos.filter { it.bytes.isNotEmpty() }.randomOrNull(rnd) ?: return null
    return MissedHero(peer.nodeId, peer.displayName, photo.bytes)
}
