package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The ask-first gate of [openUrl]. Web, mail and phone links open at once; a link of any other
 * scheme would start some other program, so it waits in [pending] until the user confirms it
 * (then [openUrlConfirmed]) or drops it.
 */
object ExternalLink {
    private val DIRECT_SCHEMES = setOf("http", "https", "mailto", "tel")

    /** The link waiting for the user's answer, or null. */
    val pending = MutableStateFlow<String?>(null)

    /** Whether [url] must be confirmed before it is opened. */
    fun needsConfirm(url: String): Boolean =
        url.substringBefore(':', "").lowercase() !in DIRECT_SCHEMES

    /** Puts [url] up for confirmation; a newer request replaces an unanswered one. */
    fun request(url: String) {
        pending.value = url
    }

    /** The host shown for [url] ("www." dropped, lowercased), or "" when it has none. */
    fun hostOf(url: String): String = urlHost(url).orEmpty()
}
