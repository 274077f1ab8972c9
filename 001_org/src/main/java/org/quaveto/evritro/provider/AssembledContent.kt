/*
 * Content entry keyed by col and key; peer and data default to null.
 */
package org.quaveto.evritro.provider

data class AssembledContent(
    val col: String,
    val key: String,
    val peer: String? = null,
    val data: String? = null,
    val complete: Boolean = false,
    val updatedTs: Long
)
