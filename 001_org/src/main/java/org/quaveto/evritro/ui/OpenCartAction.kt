/*
 * Opens the cart for a fixed node through the given callback.
 */
package org.quaveto.evritro.ui

internal class OpenCartAction(
    private val onOpenCart: (String) -> Unit,
    private val node: String,
) : () -> Unit {

    override fun invoke() {
        onOpenCart(node)
    }
}
