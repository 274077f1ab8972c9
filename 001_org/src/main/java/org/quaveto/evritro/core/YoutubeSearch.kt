package org.quaveto.evritro.core

/**
 * Byte cap for the fetched results page: 1 MiB.
 */
private const val YT_HTML_LIMIT = 1024 * 1024

// First `videoId` occurrence in the results page HTML.
private val VIDEO_ID_RE = Regex("\"videoId\":\"([A-Za-z0-9_-]{11})\"")

private val YT_SEARCH_RE = Regex("^https?://([a-z0-9-]+\\.)?youtube\\.com/(results|search)", RegexOption.IGNORE_CASE)

/**
 * Takes the first 11-character id, from either a v= parameter or a youtu.be path.
 */
private val YT_WATCH_ID_RE = Regex("(?:[?&]v=|youtu\\.be/)([A-Za-z0-9_-]{11})")

/** True for a YouTube results/search page URL. */
fun isYoutubeSearchUrl(url: String): Boolean = YT_SEARCH_RE.containsMatchIn(url)

/**
 * The video id of a YouTube URL (`v=` parameter or `youtu.be/` link), if it carries one.
 */
fun youtubeVideoId(url: String): String? = YT_WATCH_ID_RE.find(url)?.groupValues?.get(1)

/**
 * Watch URL of the first video on YouTube's public search page for [query].
 * `hl/gl` pin the page to English. Null when the query is blank, the page
 * could not be fetched, or no video was found.
 */
suspend fun youtubeFirstResultUrl(query: String): String? {
    val q = query.replace("\n", " ").trim()
    if (q.isBlank()) return null
    val url = "https://www.youtube.com/results?search_query=" + urlEncode(q) + "&hl=en&gl=US"
    val html = httpGetBytes(url, YT_HTML_LIMIT)?.decodeToString() ?: return null
    val id = VIDEO_ID_RE.find(html)?.groupValues?.get(1) ?: return null
    return "https://www.youtube.com/watch?v=$id"
}
