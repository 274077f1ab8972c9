/*
 * Wraps EventManager.signAsNode as a plain function value from bytes to a signature string.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

internal class SignAsNodeFunction(
    private val receiver: EventManager
) : (ByteArray) -> String {

    override fun invoke(bytes: ByteArray): String {
        return receiver.signAsNode(bytes)
    }

}
