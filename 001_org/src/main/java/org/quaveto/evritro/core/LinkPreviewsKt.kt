@file:JvmName("LinkPreviewsKt")

package org.quaveto.evritro.core

/** Doména odkazu bez schématu a `www.`, malými písmeny; null, pokud ji z [url] nelze vyčíst. */
fun urlHost(url: String): String? =
    Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/:?#]+)").find(url.trim())
        ?.groupValues?.get(1)
        ?.removePrefix("www.")
        ?.lowercase()
        ?.ifEmpty { null }
