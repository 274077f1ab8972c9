package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.venueGeohash
import org.quaveto.evritro.p2p.NearbyUser

/** Orders nearby users by the distance of their venue from [mine]. */
class AppStateUpdatePoiRangeComparator<T>(private val mine: String) : Comparator<NearbyUser> {
    /**
     * Closer venues sort first; both distances are recomputed on every comparison, not cached.
     */
    override fun compare(a: NearbyUser, b: NearbyUser): Int = compareValues(
        Geohash.distanceKm(mine, a.announce.venueGeohash()),
        Geohash.distanceKm(mine, b.announce.venueGeohash()),
    )
}
