/*
 * Carries one update's version, notes, download URL, file name and size, defaulting to 0.
 */
package org.quaveto.evritro.core

data class UpdateInfo(
    val version: String,
    val notes: String,
    val downloadUrl: String,
    val fileName: String,
    val sizeBytes: Long = 0,
)
