/*
 * Holds one row of seven media fields as an immutable value, with equality comparing all of them.
 */
package org.quaveto.evritro.db

data class Media(
    val pid: String,
    val owner: String,
    val id: String,
    val kind: String,
    val mime: String,
    val erotic: Long,
    val thumbs: Long,
)
