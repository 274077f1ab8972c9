package org.quaveto.evritro.core

/** Longest span a ride track is kept for. */
const val TAXI_TRACK_MAX_MS = 2 * 60 * 60 * 1000L
/** Interval between position updates. */
const val TAXI_POS_INTERVAL_MS = 10_000L
/** Offers older than this are treated as expired. */
const val TAXI_OFFER_TTL_MS = 5 * 60 * 1000L
