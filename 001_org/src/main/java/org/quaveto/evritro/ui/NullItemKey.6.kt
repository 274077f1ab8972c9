package org.quaveto.evritro.ui

/** Default content type of list items: null for every item. */
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
