/*
 * Pairs a public_uuid with a Long ts; equal only when both fields match.
 */
package org.quaveto.evritro.db

data class CachedTimelineIds(
    val public_uuid: String,
    val ts: Long
)
