/*
 * Action with no arguments that passes its captured node string to onOpen.
 */
package org.quaveto.evritro.ui

internal class PoiGrantsOpenNodeAction(
    private val onOpen: (String) -> Unit,
    private val node: String,
) : () -> Unit {
    override fun invoke() { onOpen(node) }
}
