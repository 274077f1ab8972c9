package org.quaveto.evritro.core

/**
 * Local anti-spam against floods of near-identical texts. A text more than
 * SIMILARITY similar to any of the last MEMORY checked texts is spam.
 * Short texts without a URL are not checked.
 *
 * Pure (no Android); the state is in memory.
 */
class ChatSpamGuard {
    private val recent = ArrayList<String>()

    /** True when the message text is spam. */
    fun isSpam(text: String?): Boolean {
        // Null and whitespace-only texts are never spam and never enter the memory.
        val t = text?.trim().orEmpty()
        if (t.isEmpty()) return false
        // Texts without a URL need at least 2 words and > MIN_TEXT_LEN chars.
        // Short exchanges ("ok", "on my way") are never blocked.
        val looksLikeUrl = URL_PATTERN.containsMatchIn(t)
        if (!looksLikeUrl) {
            // For example, "see you soon" has 12 chars and passes. A URL text is checked even as a
            // single short word.
            if (WHITESPACE.split(t).size < 2 || t.length <= MIN_TEXT_LEN) return false
        }
        // The check runs before the add, so a text never matches its own entry.
        val hit = recent.any { textSimilarity(it, t) > SIMILARITY }
        // Every checked text enters the memory.
        recent.add(t)
        // The oldest entry is dropped, so at most MEMORY (50) texts are kept.
        if (recent.size > MEMORY) recent.removeAt(0)
        return hit
    }

    /** Clear the memory. */
    fun forget() = recent.clear()

    /** Remove every occurrence of this exact (trimmed) text from the memory. */
    fun forget(text: String?) {
        val t = text?.trim().orEmpty()
        // Near-identical variants stay and can still match.
        if (t.isNotEmpty()) recent.removeAll { it == t }
    }

    companion object {
        const val SIMILARITY = 0.80f
        const val MIN_TEXT_LEN = 15
        const val MAX_WARNINGS = 3
        const val MEMORY = 50
        private val URL_PATTERN = Regex("https?://|www\\.", RegexOption.IGNORE_CASE)
        private val WHITESPACE = "\\s+".toRegex()
    }
}
