/*
 * Marks the cryptolut dialog as wanted or not wanted in the startup dialog queue.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.ui.components.StartupDialog
import org.quaveto.evritro.ui.components.StartupDialogQueue

private fun setCryptolutWanted(
    dialogQueue: StartupDialogQueue,
    cryptolutWanted: Boolean
) {
    dialogQueue[StartupDialog.CRYPTOLUT] = cryptolutWanted
}
