package org.quaveto.evritro.core

import kotlin.io.encoding.Base64

/**
 * Key-less guide discovery: builds "top 10 + category + city" style
 * Bing queries and parses the result pages into guide entries.
 */
object GuidesSearch {

    /** Bing search URL for "top 10 <orientation> <category> <city>",
     * blank words dropped and the rest joined with '+'. */
    fun searchUrl(category: GuideCategory, city: String, orientation: String = ""): String {
        val q = "top 10 ${orientation.trim()} ${category.query} ${city.trim()}"
            .split(" ").filter { it.isNotBlank() }.joinToString("+")
        return "https://www.bing.com/search?q=$q&count=20"
    }

    /** The person's orientation as a search word ("gay"/"trans"/...),
     * or an empty string when none is set. */
    fun orientationWord(prefs: String?): String = Prefs.split(prefs)
        .firstNotNullOfOrNull { PrefFamily.of(it)?.takeIf { f -> f.orientation } }
        ?.let {
            when (it) {
                PrefFamily.GAY -> "gay"; PrefFamily.LESBIAN -> "lesbian"
                PrefFamily.BI -> "bi"; PrefFamily.TRANS -> "trans"
                else -> ""
            }
        } ?: ""

    /** Interest tokens only, trimmed, lowercased and space-separated. */
    fun interestWords(prefs: String?): String = Prefs.split(prefs)
        .filter { PrefFamily.of(it) == PrefFamily.INTERESTS }
        .joinToString(" ") { it.trim().lowercase() }

    /** Parse a search-results page into guide entries, one per domain. */
    fun parse(html: String): List<GuideEntry> {
        val out = LinkedHashMap<String, GuideEntry>()
        for (block in BLOCK.findAll(html)) {
            val m = TITLE_LINK.find(block.value) ?: continue
            // Unescaped first so the "&u=" lookup in resolveUrl can match.
            val url = resolveUrl(m.groupValues[1].replace("&amp;", "&"))
            val title = cleanTitle(m.groupValues[2])
            // Drops relative links and titles shorter than four characters.
            if (!url.startsWith("http") || title.length < MIN_TITLE) continue
            val domain = url.substringAfter("://").substringBefore("/")
            if (BLOCKED.any { domain.contains(it) }) continue
            if (domain !in out) out[domain] = GuideEntry(title, url)
        }
        return out.values.take(RESULT_LIMIT)
    }

    /** Bing wraps results as /ck/a?...&u=a1<base64url-target>. */
    private fun resolveUrl(raw: String): String {
        if ("bing.com/ck/" !in raw) return raw
        // Without "&u=" this is empty and the raw link is kept.
        val enc = raw.substringAfter("&u=", "").substringBefore("&").removePrefix("a1")
        if (enc.isEmpty()) return raw
        // Restores the '=' padding that URL-safe base64 drops; length 10 gets 2, length 12 gets
        // none.
        val b64 = enc.padEnd(enc.length + (4 - enc.length % 4) % 4, '=')
        // Malformed base64 falls back to the wrapped link instead of failing the parse.
        return runCatching {
            Base64.UrlSafe.decode(b64).decodeToString()
        }.getOrElse { raw }
    }

    private fun cleanTitle(raw: String): String = raw
        .replace(TAGS, "")
        .replace("&amp;", "&").replace("&quot;", "\"")
        .replace(NUM_ENTITY) { it.groupValues[1].toIntOrNull()?.toChar()?.toString() ?: it.value }
        .trim()

    private val NUM_ENTITY = Regex("&#(\\d+);")

    /**
     * Lazy and capped at 2000 characters so one match cannot run on into the next result.
     */
    private val BLOCK = Regex("""class="b_algo".{0,2000}?</h2>""", RegexOption.DOT_MATCHES_ALL)
    private val TITLE_LINK = Regex(
        """<h2[^>]*><a[^>]+href="([^"]+)"[^>]*>(.+?)</a>""", RegexOption.DOT_MATCHES_ALL
    )
    private val TAGS = Regex("<[^>]+>")
    private val BLOCKED = listOf(
        "bing.", "microsoft.", "google.", "youtube.", "facebook.com/l.php", "maps."
    )
    private const val RESULT_LIMIT = 20
    private const val MIN_TITLE = 4
}
