/*
 * Wraps an existing no-argument lambda in a named callback type and calls it on each invoke.
 */
package org.quaveto.evritro.ui

class OpenPeerProfileAction(private val openPeerProfile: () -> Unit) : () -> Unit {
    override fun invoke() {
        openPeerProfile()
    }
}
