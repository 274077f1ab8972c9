/*
 * Wraps EventManager.signAsProfile as a function value; a null result passes through unchanged.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

internal class SignAsProfileFunction(
    private val receiver: EventManager
) : (ByteArray) -> String? {

    override fun invoke(bytes: ByteArray): String? {
        return receiver.signAsProfile(bytes)
    }

}
