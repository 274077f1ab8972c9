/*
 * Marks the metered warning dialog as wanted or not wanted in the startup dialog queue.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.ui.components.StartupDialog
import org.quaveto.evritro.ui.components.StartupDialogQueue

internal fun setMeteredWarningWanted(
    dialogQueue: StartupDialogQueue,
    meteredWarningWanted: Boolean
) {
    dialogQueue[StartupDialog.METERED_WARNING] = meteredWarningWanted
}
