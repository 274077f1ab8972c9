package org.quaveto.evritro.ui

/** ContentType položky na daném indexu. */
internal class PoisSubtabContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Throws for an i outside items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
