package org.quaveto.evritro.core

/**
 * Hook through which shared code opens a page in the platform WebView.
 * Null when no implementation was installed.
 */
object WebViewHost {
    /** Opens the given URL. */
    var open: ((String) -> Unit)? = null
}
