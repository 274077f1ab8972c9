/*
 * A function object that ignores its item and always returns null.
 */
package org.quaveto.evritro.ui

private object FallbackNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
