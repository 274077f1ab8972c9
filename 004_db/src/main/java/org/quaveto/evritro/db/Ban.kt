/*
 * Immutable pairing of a pid string with a node string, compared by value.
 */
package org.quaveto.evritro.db

data class Ban(
    val pid: String,
    val node: String
)
