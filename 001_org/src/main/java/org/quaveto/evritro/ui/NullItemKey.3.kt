/*
 * Gives null as the key for every item, whatever is passed in.
 */
package org.quaveto.evritro.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
