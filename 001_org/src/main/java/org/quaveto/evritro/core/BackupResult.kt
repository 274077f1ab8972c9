/*
 * The outcome of a backup, where location and error both default to null.
 */
package org.quaveto.evritro.core

data class BackupResult(
    val ok: Boolean,
    val location: String? = null,
    val error: String? = null,
)
