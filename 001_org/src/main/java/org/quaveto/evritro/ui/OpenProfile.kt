/*
 * Callback that passes the captured peer string to the profile-opening handler.
 */
package org.quaveto.evritro.ui

internal class OpenProfile(
    val onOpenProfile: (String) -> Unit,
    val peer: String,
) : () -> Unit {
    override fun invoke() {
        onOpenProfile(peer)
    }
}
