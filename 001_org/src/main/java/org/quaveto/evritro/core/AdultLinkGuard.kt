package org.quaveto.evritro.core

/** Best-effort blocklist check for adult links. [KNOWN_HOSTS] lists hosts
 *  matched exactly; [HOST_KEYWORDS] catches any host containing one of the
 *  words. It can miss sites and can match unrelated hosts containing a keyword. */
object AdultLinkGuard {
    private val KNOWN_HOSTS = setOf(
        "pornhub.com", "xvideos.com", "xnxx.com", "xhamster.com", "redtube.com",
        "youporn.com", "tube8.com", "spankbang.com", "chaturbate.com", "onlyfans.com",
        "brazzers.com", "xxxvideos.com",
    )

    private val HOST_KEYWORDS = listOf("porn", "xxx", "xvideos", "xnxx", "xhamster", "redtube", "youporn", "onlyfans")

    /** Lowercase host of [url] with scheme, path, query and a leading `www.`
     *  stripped, or null if that fails. */
    private fun hostOf(url: String): String? = runCatching {
        url.substringAfter("://").substringBefore("/").substringBefore("?").lowercase().removePrefix("www.")
    }.getOrNull()

    /** True when the first URL in [text] has a host that matches [KNOWN_HOSTS]
     *  exactly, or contains one of [HOST_KEYWORDS] as a substring. */
    fun containsAdultLink(text: String?): Boolean {
        // Only the first URL is checked; later links in the text are ignored.
        val url = firstUrl(text) ?: return false
        val host = hostOf(url) ?: return false
        if (host in KNOWN_HOSTS) return true
        return HOST_KEYWORDS.any { host.contains(it) }
    }
}
