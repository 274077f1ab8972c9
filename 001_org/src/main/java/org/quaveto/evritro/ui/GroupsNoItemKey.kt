/*
 * Function that ignores its argument and always returns null.
 */
package org.quaveto.evritro.ui

private object GroupsNoItemKey : (Any?) -> Nothing? {
    override fun invoke(p: Any?): Nothing? = null
}
