package org.quaveto.evritro.core

/**
 * 512 * 1024 = 524,288 bytes.
 */
private const val MAX_HTML_BYTES = 512 * 1024
private const val MAX_IMAGE_BYTES = 2 * 1024 * 1024
private const val MAX_ICON_BYTES = 256 * 1024

/**
 * Scrapes an Open-Graph style preview of [url] out of its HTML by hand (see [httpGetPage]).
 * Every fetched page is treated as untrusted input.
 *
 * @param url the link to preview; tried HTTPS first via [httpsFirst].
 * @return a [LinkPreview] with whatever could be scraped, or null when the page could not be
 *   fetched or neither a title nor an image could be found.
 */
suspend fun scrapeLinkPreview(url: String): LinkPreview? {
    // Relative links resolve against the fetched final URL, not the input url.
    val fetched = httpsFirst(url).firstNotNullOfOrNull { httpGetPage(it, MAX_HTML_BYTES) } ?: return null
    val page = fetched.finalUrl
    // decodeToString replaces malformed UTF-8 instead of throwing, so a character cut by the byte
    // cap only garbles the tail.
    val html = fetched.bytes.decodeToString()
    // An og:title present but empty yields "", not null, so the <title> fallback is skipped and
    // the preview ends up titled with the page URL.
    val title = metaContent(html, "og:title")
        ?: TITLE_TAG_REGEX.find(html)?.groupValues?.get(1)?.htmlUnescape()
    val imageCandidates = sequence {
        yield(metaContent(html, "og:image"))
        yield(metaContent(html, "twitter:image"))
        yield(metaContent(html, "twitter:image:src"))
        yield(linkTagSrc(html))
        yield(firstImgSrc(html))
    }.filterNotNull().map { it.htmlUnescape() }.map { absolutize(page, it) }.toList()
    // First candidate that downloads is the one kept, not merely the first candidate seen.
    val picked = imageCandidates.firstNotNullOfOrNull { httpGetBytes(it, MAX_IMAGE_BYTES)?.takeIf { bytes -> bytes.isNotEmpty() } }
    // Candidates existed but none downloaded; false when there were no candidates at all.
    val imageFetchFailed = picked == null && imageCandidates.isNotEmpty()
    // Declared icon first, then the conventional /favicon.ico fallback. SVG-pathed declared
    // icons are skipped in favor of /favicon.ico.
    val declaredIcon = LINK_REL_ICON_REGEX.findAll(html).mapNotNull { HREF_REGEX.find(it.value)?.groupValues?.get(1) }
        .firstOrNull { !it.substringBefore('?').endsWith(".svg", ignoreCase = true) }
    val faviconCandidates = sequence {
        yield(declaredIcon)
        yield(urlHost(page)?.let { "${page.substringBefore("://")}://$it/favicon.ico" })
    }.filterNotNull().map { it.htmlUnescape() }.map { absolutize(page, it) }.toList()
    val favicon = faviconCandidates.firstNotNullOfOrNull { httpGetBytes(it, MAX_ICON_BYTES)?.takeIf { bytes -> bytes.isNotEmpty() } }
    val cleanTitle = title?.trim()?.takeIf { it.isNotBlank() }
    // A favicon alone is not enough for a preview.
    if (cleanTitle == null && picked == null) return null
    return LinkPreview(
        url = page,
        title = cleanTitle ?: page,
        image = picked,
        favicon = favicon,
        imagePending = imageFetchFailed,
    )
}

private fun metaContent(html: String, property: String): String? {
    // property is spliced into the pattern unescaped, so it must not contain regex metacharacters.
    val tag = Regex("""<meta[^>]+(?:property|name)=["']$property["'][^>]*>""", RegexOption.IGNORE_CASE)
        .find(html)?.value ?: return null
    return CONTENT_REGEX.find(tag)?.groupValues?.get(1)?.htmlUnescape()
}

private fun linkTagSrc(html: String): String? {
    val tag = Regex("""<link[^>]+rel=["']image_src["'][^>]*>""", RegexOption.IGNORE_CASE)
        .find(html)?.value ?: return null
    return HREF_REGEX.find(tag)?.groupValues?.get(1)
}

private fun firstImgSrc(html: String): String? = IMG_SRC_REGEX.findAll(html)
    .map { it.groupValues[1] }
    .firstOrNull { !it.startsWith("data:", ignoreCase = true) && !it.substringBefore('?').endsWith(".svg", ignoreCase = true) }

// Deliberately small and regex-shaped, not a real DOM parser: a malformed page or an exotic
// quoting style degrades into "no value for that field".
private val CONTENT_REGEX = Regex("""content=["']([^"']*)["']""", RegexOption.IGNORE_CASE)
private val HREF_REGEX = Regex("""href=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
/**
 * Matches any rel containing "icon", such as "shortcut icon" or "apple-touch-icon".
 */
private val LINK_REL_ICON_REGEX = Regex("""<link[^>]+rel=["'][^"']*icon[^"']*["'][^>]*>""", RegexOption.IGNORE_CASE)
/**
 * A title containing '<' does not match at all.
 */
private val TITLE_TAG_REGEX = Regex("""<title[^>]*>([^<]*)</title>""", RegexOption.IGNORE_CASE)
private val IMG_SRC_REGEX = Regex("""<img[^>]+src=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
