/*
 * Item key function that returns null for every item, whatever its value.
 */
package org.quaveto.evritro.ui

object NullItemKey : (Any?) -> Void? {

    override fun invoke(it: Any?): Void? = null
}
