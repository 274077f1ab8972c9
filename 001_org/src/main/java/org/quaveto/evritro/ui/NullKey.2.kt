/*
 * Key or content-type function that returns null for every item.
 */
package org.quaveto.evritro.ui

object NullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
