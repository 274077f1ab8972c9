package org.quaveto.evritro.core

/**
 * Cel udostępniania: [peer], wyświetlana nazwa i opcjonalna miniatura.
 */
data class ShareTarget(val peer: String, val name: String, val thumb: ByteArray?)
