package org.quaveto.evritro.vm

/** Signs the partner service's challenges for this node; null when no signature can be made. */
internal interface PartnerAuth {
    suspend fun sign(msg: ByteArray): String?
}
