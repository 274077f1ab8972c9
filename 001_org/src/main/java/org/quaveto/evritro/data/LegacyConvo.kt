package org.quaveto.evritro.data

/**
 * Konverzace s jedním peerem: identifikátor peeru a seznam zpráv.
 */
@kotlinx.serialization.Serializable
data class LegacyConvo(val peer: String, val msgs: List<org.quaveto.evritro.core.ChatMsg> = emptyList())
