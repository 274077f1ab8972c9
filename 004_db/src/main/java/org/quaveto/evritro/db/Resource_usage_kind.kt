/*
 * Holds a byte count for one pid, date and kind string.
 */
package org.quaveto.evritro.db

data class Resource_usage_kind(
    val pid: String,
    val date: String,
    val kind: String,
    val bytes: Long
)
