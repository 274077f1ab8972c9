package org.quaveto.evritro.core

/**
 * The geohash to use as this node's venue/chat-room key in a group chat:
 * its non-blank [Announce.bizLoc], otherwise an empty string.
 *
 * Pure (no platform deps) so it is stable and unit-testable.
 */
fun Announce.venueGeohash(): String = bizLoc?.takeIf { it.isNotBlank() } ?: ""
