/*
 * Wraps eventManager.signAsNode as a plain function from bytes to a String.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

internal class FetchReportMailsAuth(
    private val eventManager: EventManager
) : (ByteArray) -> String {
    override fun invoke(bytes: ByteArray) = eventManager.signAsNode(bytes)
}
