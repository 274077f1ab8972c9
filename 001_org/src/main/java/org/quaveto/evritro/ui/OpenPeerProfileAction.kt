/*
 * Wraps a callback that opens a peer profile, and calls it unchanged.
 */
package org.quaveto.evritro.ui

internal class OpenPeerProfileAction(
    private val openPeerProfile: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        openPeerProfile()
    }
}
