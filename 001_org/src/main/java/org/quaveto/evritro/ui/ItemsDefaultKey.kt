/*
 * Key function that returns null for whatever item it receives.
 */
package org.quaveto.evritro.ui

object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(data: Any?): Any? = null
}
