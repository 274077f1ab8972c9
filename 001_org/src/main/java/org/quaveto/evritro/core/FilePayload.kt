package org.quaveto.evritro.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The text of a chat message of kind "file": the file's name and the transfer id its bytes
 * travel under, as JSON.
 */
@Serializable
data class FilePayload(
    val name: String,
    val tid: String,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** The payload in [text]; null for null, blank or malformed text. */
        fun decode(text: String?): FilePayload? =
            if (text.isNullOrBlank()) null else runCatching { json.decodeFromString(serializer(), text) }.getOrNull()
    }
}
