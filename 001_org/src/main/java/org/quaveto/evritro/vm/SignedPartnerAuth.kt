package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

/**
 * The [PartnerAuth] for partner sessions: signs each challenge as this node via [EventManager].
 */
internal class SignedPartnerAuth(private val eventManager: EventManager) : PartnerAuth {
    /**
     * The challenge bytes are signed as given, and the signature comes back as a String.
     */
    override suspend fun sign(msg: ByteArray): String? = eventManager.signAsNode(msg)
}
