/*
 * A content-type function that returns null for any item it receives.
 */
package org.quaveto.evritro.ui

object VisitorsNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
