package org.quaveto.evritro.ui.components

/** Default `contentType` for list items: none. */
object NoContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
