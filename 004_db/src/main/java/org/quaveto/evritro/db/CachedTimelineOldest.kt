/*
 * Pairs an author string with a public_uuid string, compared by value.
 */
package org.quaveto.evritro.db

data class CachedTimelineOldest(
    val author: String,
    val public_uuid: String
)
