/*
 * Callback with no arguments that hands its fixed bizNode string to onOpenBusiness.
 */
package org.quaveto.evritro.ui

internal class GuidesBusinessOpenAction(
    private val onOpenBusiness: (String) -> Unit,
    private val bizNode: String,
) : () -> Unit {
    override fun invoke() { onOpenBusiness(bizNode) }
}
