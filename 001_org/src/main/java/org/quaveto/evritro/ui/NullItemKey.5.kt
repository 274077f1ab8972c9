/*
 * Key function that ignores its argument and always returns null.
 */
package org.quaveto.evritro.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Nothing? = null
}
