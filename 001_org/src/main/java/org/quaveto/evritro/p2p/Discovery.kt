package org.quaveto.evritro.p2p

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.Geohash

/** Ranks a batch of nearby [announces] for display: banned nodes are dropped,
 *  duplicates by node id removed, then self first, then by distance, with the
 *  node id as the tie-break. */
fun rankNearby(
    myGeohash: String,
    me: String,
    announces: Collection<Announce>,
    banned: Set<String>,
): List<NearbyUser> =
    announces
        .asSequence()
        .filter { it.nodeId !in banned }
        .distinctBy { it.nodeId }
        .map { a ->
            val known = myGeohash.isNotBlank() && a.loc.geohash.isNotBlank()
            // A blank business location falls back to the plain distance.
            val biz = a.bizLoc?.takeIf { it.isNotBlank() && myGeohash.isNotBlank() }
            // Sorting uses only distanceKm; bizDistanceKm is never null when distanceKm is set.
            NearbyUser(
                announce = a,
                distanceKm =
                    if (known) {
                        Geohash.distanceKm(myGeohash, a.loc.geohash)
                    } else {
                        // A null distance sorts after every located user.
                        null
                    },
                // Distance to the business location when one is set,
                // otherwise the plain distance.
                bizDistanceKm =
                    biz?.let { Geohash.distanceKm(myGeohash, it) }
                        ?: if (known) {
                            Geohash.distanceKm(myGeohash, a.loc.geohash)
                        } else {
                            null
                        },
            )
        }.sortedWith(
            compareBy( // self first, then nearest, node id as tie-break
                { it.announce.nodeId != me },
                { it.distanceKm ?: Double.MAX_VALUE },
                { it.announce.nodeId },
            ),
        ).toList()
