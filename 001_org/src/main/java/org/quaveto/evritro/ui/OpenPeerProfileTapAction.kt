/*
 * Wraps a profile-opening callback and calls it unchanged on each invoke.
 */
package org.quaveto.evritro.ui

internal class OpenPeerProfileTapAction(
    private val openPeerProfile: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        openPeerProfile()
    }
}
