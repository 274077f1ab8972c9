@file:JvmName("PoiPresenceKt")

package org.quaveto.evritro.core

/**
 * 3,600,000 ms; after this, expired() reports a check-in as stale.
 */
const val POI_PRESENCE_TTL_MS = 60 * 60 * 1_000L  // 1h

// "People here" radius: two geohashes within this distance count as near each other.
const val POI_PEOPLE_RADIUS_KM = 0.5

// Dwell before a venue counts as settled: 72h seen in the same place.
const val POI_SETTLED_MS = 72L * 60 * 60 * 1_000L
