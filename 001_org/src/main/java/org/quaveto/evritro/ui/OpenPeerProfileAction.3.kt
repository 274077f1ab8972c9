/*
 * Click handler that opens the peer's profile only when the buyer is not the current user.
 */
package org.quaveto.evritro.ui

private class OpenPeerProfileAction(
    private val buyerIsMe: Boolean,
    private val openPeerProfile: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (!buyerIsMe) openPeerProfile()
    }
}
