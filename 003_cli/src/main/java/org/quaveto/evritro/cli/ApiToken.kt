/*
 * Gets the bearer token for the local Control API from a file, or creates a new random token and
 * saves it when the file is missing or blank.
 */
package org.quaveto.evritro.cli

import java.io.File
import java.security.SecureRandom

/** Чтение/создание bearer-токена локального Control API. */
internal object ApiToken {

    /** Токен из файла, либо создаёт новый (32 байта hex) и сохраняет его. */
    fun ensure(file: File): String {
        if (file.isFile) {
            val existing = file.readText().trim()
            if (existing.isNotBlank()) return existing
        }
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // 32 random bytes become 64 lowercase hex characters.
        val token = bytes.joinToString("") { "%02x".format(it) }
        file.writeText(token)
        // Access is first removed for everyone, then granted back to the owner alone; any failure
        // is ignored and the token is still returned.
        runCatching {
            file.setReadable(false, false)
            file.setReadable(true, true)
            file.setWritable(false, false)
            file.setWritable(true, true)
        }
        return token
    }

    /**
     * Unlike ensure, this never creates a token and gives null for a missing or blank file.
     */
    fun read(file: File): String? = file.takeIf { it.isFile }?.readText()?.trim()?.ifBlank { null }
}
