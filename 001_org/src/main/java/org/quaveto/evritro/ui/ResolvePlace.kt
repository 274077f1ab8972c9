/*
 * Turns a nearby user's announced geohash into a place name and stores it in the given state, or
 * null without one.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.placeForGeohash
import org.quaveto.evritro.p2p.NearbyUser

private suspend fun resolvePlace(user: NearbyUser?, place: MutableState<String?>) {
    val geohash = user?.announce?.loc?.geohash
    // Keeps only the text before the first " - ", or the whole name if there is none.
    place.value = if (geohash != null) placeForGeohash(geohash)?.substringBefore(" - ") else null
}
