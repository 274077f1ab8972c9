package org.quaveto.evritro.core

/**
 * A chat message that is just a pinned Prehraj.to movie link — no accompanying photo/video/album and
 * only the link (or the URL itself) as text.
 */
fun ChatMsg.isPinnedMovie(): Boolean {
    if (image != null || video != null || album != null) return false
    val t = text?.trim() ?: return false
    val url = firstUrl(t) ?: return false
    return (url == t || url == "https://$t") && PrehrajTo.matches(url)
}
