/*
 * Content-type function that returns null for every item, whatever it is.
 */
package org.quaveto.evritro.ui

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
