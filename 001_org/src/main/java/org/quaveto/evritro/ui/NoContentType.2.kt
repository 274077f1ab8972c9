/*
 * Returns null for every argument and fits wherever an (Any?) -> Any? content-type function is
 * expected.
 */
package org.quaveto.evritro.ui

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
