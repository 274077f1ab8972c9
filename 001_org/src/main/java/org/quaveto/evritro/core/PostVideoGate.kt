package org.quaveto.evritro.core

// Replaceable resolver for post video bytes; resolves to null until one is installed.
object PostVideoGate {
    /**
     * Callers must treat null as no video; the default returns null for any ids.
     */
    var resolve: suspend (postIdHex: String, msgIdHex: String) -> ByteArray? = { _, _ -> null }
}
