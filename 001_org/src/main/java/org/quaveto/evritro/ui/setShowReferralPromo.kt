/*
 * Marks the referral promo dialog as shown or not shown in the startup dialog queue.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.ui.components.StartupDialog
import org.quaveto.evritro.ui.components.StartupDialogQueue

private fun setShowReferralPromo(
    dialogQueue: StartupDialogQueue,
    showReferralPromo: Boolean
) {
    dialogQueue[StartupDialog.REFERRAL] = showReferralPromo
}
