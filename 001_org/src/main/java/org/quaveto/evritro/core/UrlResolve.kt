package org.quaveto.evritro.core

private val SCHEME_RE = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")

/**
 * Canonical form of a URL: scheme and host are lowercased, user info and
 * the rest (port, path, query, fragment) are kept as is.
 */
fun normalizeUrl(url: String): String {
    val t = url.trim()
    val scheme = t.substringBefore(':', "")
    // With no valid scheme before the first colon, the trimmed input is returned unchanged.
    if (scheme.isEmpty() || !SCHEME_RE.containsMatchIn(t)) return t
    val rest = t.substring(scheme.length)
    // Without "://" (as in mailto:), only the scheme is lowercased.
    if (!rest.startsWith("://")) return scheme.lowercase() + rest
    val after = rest.substring(3)
    val authEnd = after.indexOfFirst { it == '/' || it == '?' || it == '#' }.let {
        if (it < 0) after.length else it
    }
    var auth = after.substring(0, authEnd)
    // split off user info (kept unchanged)
    val at = auth.lastIndexOf('@')
    val userInfo = if (at >= 0) auth.substring(0, at).also { auth = auth.substring(at + 1) } else ""
    // host + optional :port, lowercased
    val host = auth.lowercase()
    val authority = if (userInfo.isEmpty()) host else "$userInfo@$host"
    return scheme.lowercase() + "://" + authority + after.substring(authEnd)
}

/**
 * Try https:// first if an http:// URL is given, then the original URL.
 */
fun httpsFirst(url: String): List<String> =
    if (url.startsWith("http://", ignoreCase = true))
        listOf("https://" + url.substring(7), url)
    else listOf(url)

fun absolutize(base: String, href: String): String {
    val h = href.trim()
    if (h.isEmpty()) return base
    if (SCHEME_RE.containsMatchIn(h)) return h          // already absolute (http:/https:/mailto:…)
    val schemeEnd = base.indexOf("://")
    // A base without "://" cannot anchor a relative href, so the href is returned as is.
    if (schemeEnd < 0) return h
    val proto = base.substring(0, schemeEnd)
    val rest = base.substring(schemeEnd + 3)
    val host = rest.substringBefore('/')               // authority
    // strip query/fragment from base before resolving relative paths
    val pathPart = rest.substringAfter('/', "").substringBefore('?').substringBefore('#')
    return when {
        h.startsWith("//") -> "$proto:$h"               // protocol-relative
        h.startsWith("/")  -> "$proto://$host$h"       // root-relative
        h.startsWith("#")  -> base.substringBefore('#') + h                          // fragment only
        h.startsWith("?")  -> base.substringBefore('#').substringBefore('?') + h     // query only
        else -> {
            // relative to base dir
            val baseDir = if (pathPart.contains('/')) pathPart.substringBeforeLast('/') + "/" else ""
            val joined = baseDir + h
            // normalize ./ and ../
            val parts = ArrayList<String>()
            // Empty segments vanish, so "//" and a trailing slash collapse, and ".." above the
            // root is ignored.
            for (seg in joined.split('/')) {
                when (seg) {
                    "", "." -> {}
                    ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.lastIndex)
                    else -> parts.add(seg)
                }
            }
            "$proto://$host/" + parts.joinToString("/")
        }
    }
}
