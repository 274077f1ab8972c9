/*
 * Serializable guide-page record whose host name is derived from its URL.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/** One discovered city-guide page. */
@Serializable
data class GuideEntry(
    val title: String,
    val url: String,
    val node: String? = null,
    val address: String? = null
) {
    val domain: String
        get() = url.substringAfter("://").substringBefore("/").removePrefix("www.")
}
