package org.quaveto.evritro.core

/**
 * The fixed set of platforms a public can link to. Each entry has a short [code] used when the
 * links are packed into a single field, and a display [label].
 */
enum class SocialLink(val code: String, val label: String) {
    /**
     * Codes are stored in the packed field; renaming one makes parse drop links saved under the
     * old code.
     */
    Instagram("ig", "Instagram"),
    WhatsApp("wa", "WhatsApp"),
    Facebook("fb", "Facebook"),
    X("x", "X"),
    TikTok("tt", "TikTok"),
    Revolut("rv", "Revolut");

    /**
     * Turns whatever the creator typed into an openable URL. They can type a full link, a bare
     * host/path ("instagram.com/x"), a handle ("@x"), or for WhatsApp a phone number; the last
     * path segment is used as the handle. Already-a-URL stays as is.
     */
    fun url(value: String): String? {
        // Slashes are trimmed first so the last segment is the handle: "instagram.com/ada/" gives
        // "ada".
        val raw = value.trim().removePrefix("@").trimEnd('/')
        if (raw.isBlank()) return null
        if (raw.startsWith("http://") || raw.startsWith("https://")) return raw
        val handle = raw.substringAfterLast('/')
        return when (this) {
            Instagram -> "https://instagram.com/$handle"
            // Takes every digit of the whole input, not the handle: "+1 555-0100" becomes
            // "15550100".
            WhatsApp -> "https://wa.me/${raw.filter(Char::isDigit)}"
            Facebook -> "https://facebook.com/$handle"
            X -> "https://x.com/$handle"
            TikTok -> "https://tiktok.com/@$handle"
            Revolut -> "https://revolut.me/$handle"
        }
    }

    companion object {
        /** Parses the packed field ("code=value" per line) into a map. Unknown codes are dropped. */
        fun parse(raw: String?): Map<SocialLink, String> {
            if (raw.isNullOrBlank()) return emptyMap()
            return buildMap {
                raw.split("\n").forEach { line ->
                    val code = line.substringBefore("=", "").trim()
                    // A line without "=" gets a blank value and is skipped; a repeated code keeps
                    // its last value.
                    val value = line.substringAfter("=", "").trim()
                    if (value.isNotBlank()) SocialLink.entries.firstOrNull { it.code == code }?.let { put(it, value) }
                }
            }
        }

        /** Packs the map back into the single field, skipping blanks so an empty row leaves no trace. */
        fun join(values: Map<SocialLink, String>): String? = values
            .filterValues(String::isNotBlank)
            .entries
            .joinToString("\n") { "${it.key.code}=${it.value.trim()}" }
            .takeIf(String::isNotBlank)
    }
}
