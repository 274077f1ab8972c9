/*
 * A data class that pairs an entry name with its size in bytes.
 */
package org.quaveto.evritro.core

data class BackupPick(val name: String, val sizeBytes: Long)
