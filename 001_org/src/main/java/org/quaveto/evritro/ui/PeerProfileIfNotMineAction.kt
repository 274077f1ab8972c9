/*
 * Calls the profile-opening callback only when the mine flag is false.
 */
package org.quaveto.evritro.ui

internal class PeerProfileIfNotMineAction(
    private val mine: Boolean,
    private val openPeerProfile: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        if (!mine) openPeerProfile()
    }
}
