package org.quaveto.evritro.core

/** One film found by [PrehrajTo.search]: its title and the address of its page. */
data class PrehrajToHit(val title: String, val url: String)

/**
 * The prehraj.to film site, read from its HTML pages: which links are its film pages, a search,
 * and the direct stream of a film page. Requests go through [httpGetPage], so the stand-in
 * setting applies.
 */
object PrehrajTo {
    private const val SITE = "https://prehraj.to"
    private const val PAGE_LIMIT = 1024 * 1024

    private val A_TAG_RE = Regex("""<a\s[^>]*>""", RegexOption.IGNORE_CASE)
    private val HREF_RE = Regex("""\shref=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
    private val TITLE_RE = Regex("""\stitle=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
    /** A film page: two path segments, the slug and the film id (with a digit); search pages are not films. */
    private val FILM_PATH_RE = Regex("""^/(?!hledej/)[^/?#]+/[0-9A-Za-z]*[0-9][0-9A-Za-z]*/?$""")
    /** The stream: a `<source src=…>` of the player, or a `file: "…"` entry of its setup. */
    private val STREAM_RES = listOf(
        Regex("""<source[^>]+src=["'](https?://[^"']+)["']""", RegexOption.IGNORE_CASE),
        Regex("""["']?file["']?\s*:\s*["'](https?:[^"']+)["']""", RegexOption.IGNORE_CASE),
    )

    /** Whether [url] points at prehraj.to (with or without "www."). */
    fun matches(url: String): Boolean = urlHost(url) == "prehraj.to"

    /** Films the site finds for [q], in its order, each page once. */
    suspend fun search(q: String): List<PrehrajToHit> {
        val page = httpGetPage("$SITE/hledej/${urlEncode(q.trim())}", PAGE_LIMIT) ?: return emptyList()
        val html = page.bytes.decodeToString()
        return A_TAG_RE.findAll(html).mapNotNull { a ->
            val href = HREF_RE.find(a.value)?.groupValues?.get(1)?.htmlUnescape() ?: return@mapNotNull null
            val title = TITLE_RE.find(a.value)?.groupValues?.get(1)?.htmlUnescape()?.trim()
            val abs = absolutize(page.finalUrl, href)
            val path = abs.substringAfter("://").let { "/" + it.substringAfter('/', "") }
            if (title.isNullOrEmpty() || !matches(abs) || !FILM_PATH_RE.matches(path)) null
            else PrehrajToHit(title, abs)
        }.distinctBy { it.url }.toList()
    }

    /** The direct stream address of the film page [url], or null when the page names none. */
    suspend fun videoUrl(url: String): String? {
        val html = httpGetPage(url, PAGE_LIMIT)?.bytes?.decodeToString() ?: return null
        return STREAM_RES.firstNotNullOfOrNull { it.find(html)?.groupValues?.get(1) }
            ?.replace("\\/", "/")?.htmlUnescape()
    }
}
