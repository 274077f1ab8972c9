package org.quaveto.evritro.ui

// Default item key: none.
private object NullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
