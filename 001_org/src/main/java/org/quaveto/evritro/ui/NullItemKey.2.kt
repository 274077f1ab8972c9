/*
 * A key function that ignores its argument and always returns null.
 */
package org.quaveto.evritro.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(any: Any?): Nothing? {
        return null
    }
}
