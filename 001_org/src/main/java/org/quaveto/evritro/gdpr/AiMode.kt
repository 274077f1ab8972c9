/*
 * Two-state AI switch; parse maps null or unrecognized text to DISABLED.
 */
package org.quaveto.evritro.gdpr

enum class AiMode {
    ENABLED,
    DISABLED;

    companion object {
        val DEFAULT = DISABLED
        fun parse(raw: String?): AiMode = entries.firstOrNull { it.name == raw } ?: DEFAULT
    }
}
