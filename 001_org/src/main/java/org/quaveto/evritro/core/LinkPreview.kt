/*
 * Preview data for one URL, whose equality and hash use only url, so previews that differ in title
 * or image bytes compare equal.
 */
package org.quaveto.evritro.core

data class LinkPreview(
    val url: String,
    val title: String,
    val image: ByteArray?,
    val favicon: ByteArray? = null,
    val imagePending: Boolean = false,
) {
    override fun equals(other: Any?): Boolean = other is LinkPreview && other.url == url

    override fun hashCode(): Int {
        return url.hashCode()
    }
}
