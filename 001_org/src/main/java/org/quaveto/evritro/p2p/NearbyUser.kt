package org.quaveto.evritro.p2p

import org.quaveto.evritro.core.Announce

/** Záznam uživatele poblíž — vedle announce drží i vzdálenosti (km). */
data class NearbyUser(
    val announce: Announce,
    /** vzdálenost ke mně v km; `null` = není známa. */
    val distanceKm: Double?,
    /** vzdálenost k prodejně v km; výchozí = [distanceKm]. */
    val bizDistanceKm: Double? = distanceKm,
)
