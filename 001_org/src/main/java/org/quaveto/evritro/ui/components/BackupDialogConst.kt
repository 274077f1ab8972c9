/*
 * Holds the 2500 ms delay used for the restart after a backup import.
 */
package org.quaveto.evritro.ui.components

object BackupDialogConst {
    const val IMPORT_RESTART_DELAY_MS = 2500L
}
