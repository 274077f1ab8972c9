/*
 * Holds the Float constant ENTRY_SCALE, fixed at compile time as 20f.
 */
package org.quaveto.evritro.core

object BackupProgress {
    const val ENTRY_SCALE: Float = 20f
}
