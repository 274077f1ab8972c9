/*
 * Marks the web3 offer dialog as wanted or not wanted in the startup dialog queue.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.ui.components.StartupDialog
import org.quaveto.evritro.ui.components.StartupDialogQueue

private fun setWeb3OfferWanted(
    dialogQueue: StartupDialogQueue,
    web3OfferWanted: Boolean
) {
    dialogQueue[StartupDialog.WEB3_OFFER] = web3OfferWanted
}
