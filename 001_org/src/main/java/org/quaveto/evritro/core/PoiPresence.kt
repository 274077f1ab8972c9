/*
 * Holds shared venue-presence state in flows that other code reads and writes, plus checks over
 * it. shouldAsk picks the first in-range venue not joined, dismissed, always or never; settled
 * needs one geohash held for POI_SETTLED_MS; expired ends check-ins after POI_PRESENCE_TTL_MS.
 */
package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

// State of POI-based location sharing: venues in range, check-ins, and the
// user's always/never choices per venue.
object PoiPresence {
    val inRange = MutableStateFlow<List<String>>(emptyList())
    val checkedIn = MutableStateFlow<Set<String>>(emptySet())
    val checkedInAt = MutableStateFlow<Map<String, Long>>(emptyMap())
    val always = MutableStateFlow<Map<String, String>>(emptyMap())

    val alwaysLoaded = MutableStateFlow(false)
    fun alwaysHere(poi: String) = always.value.containsKey(poi)
    
    val never = MutableStateFlow<Set<String>>(emptySet())


    /**
     * Never comes from the shared flow rather than an argument, while the always parameter shadows
     * the field.
     */
    fun shouldAsk(range: List<String>, joined: Set<String>, dismissed: Set<String>, always: Map<String, String>): String? =
        range.firstOrNull { it !in joined && it !in dismissed && it !in always && it !in never.value }

    val seenAt = MutableStateFlow<Map<String, Pair<String, Long>>>(emptyMap())
    /**
     * Seen at 0 in the same geohash: settled from now=259200000 (72h); unseen venues give false.
     */
    fun settled(poi: String, geohash: String, now: Long): Boolean { val (geo, since) = seenAt.value[poi] ?: return false; return samePlace(geo, geohash) && now - since >= POI_SETTLED_MS }

    fun samePlace(recorded: String, current: String): Boolean =
        recorded.isNotBlank() && recorded == current

    fun nearPlace(recorded: String, current: String): Boolean =
        recorded.isNotBlank() && current.isNotBlank() &&
            Geohash.distanceKm(recorded, current) <= POI_PEOPLE_RADIUS_KM

    fun moved(recorded: String?, venueGeohash: String): Boolean =
        recorded != null && venueGeohash.isNotBlank() &&
            !samePlace(recorded, venueGeohash) && !nearPlace(recorded, venueGeohash)

    /**
     * A check-in without a timestamp counts from 0, so it is expired at once.
     */
    fun expired(poi: String, now: Long): Boolean =
        poi in checkedIn.value && now - (checkedInAt.value[poi] ?: 0L) >= POI_PRESENCE_TTL_MS
}
