/*
 * Function object that ignores its argument and always returns null.
 */
package org.quaveto.evritro.ui

internal object PoiPeopleItemsNoKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
