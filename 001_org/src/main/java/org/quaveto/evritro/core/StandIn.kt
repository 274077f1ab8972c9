package org.quaveto.evritro.core

/**
 * The stand-in setting: the system property `evritro.standIn` (or the environment variable
 * `EVRITRO_STAND_IN`) names a base URL on this machine, e.g. `http://127.0.0.1:8099`. When it is
 * set, every request of the shared HTTP client ([HttpClients.shared]) goes to that base instead of
 * the host the code names, with that host kept as the first path segment:
 * `https://nominatim.openstreetmap.org/reverse?lat=1` is sent as
 * `http://127.0.0.1:8099/nominatim.openstreetmap.org/reverse?lat=1`. Loopback URLs are sent as they
 * are. Unset, requests go where the code names.
 */
object StandIn {
    const val PROPERTY = "evritro.standIn"
    const val ENV = "EVRITRO_STAND_IN"

    private val ABSOLUTE_RE = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/?#]*)(.*)$")

    /** The base URL without a trailing slash, or null when the setting is not given. */
    fun base(): String? =
        (System.getProperty(PROPERTY) ?: System.getenv(ENV))?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    /** The URL to send for [url]: unchanged without the setting, for loopback and for non-absolute URLs. */
    fun map(url: String): String {
        val base = base() ?: return url
        val m = ABSOLUTE_RE.find(url.trim()) ?: return url
        val authority = m.groupValues[1].substringAfterLast('@')
        if (authority.isEmpty() || isLoopback(authority)) return url
        val rest = m.groupValues[2]
        // A bare host gets "/" so the stand-in always sees "/host/…".
        return "$base/$authority" + (if (rest.startsWith("/")) rest else "/$rest")
    }

    private fun isLoopback(authority: String): Boolean {
        val host = if (authority.startsWith("[")) authority.substringBefore(']') + "]" else authority.substringBefore(':')
        return host.equals("localhost", ignoreCase = true) || host.startsWith("127.") || host == "[::1]"
    }
}
