package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

/** Signs upload bytes with the node identity. */
internal class AppStateUploadCliCloneAuth(private val manager: EventManager) : (ByteArray) -> String {
    /**
     * Signs exactly the bytes given, so any later change to them breaks the signature.
     */
    override fun invoke(bytes: ByteArray): String = manager.signAsNode(bytes).orEmpty()
}
