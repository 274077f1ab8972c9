/*
 * A content-type function that ignores its item and always yields null.
 */
package org.quaveto.evritro.ui

private val NullContentType: (Any?) -> Any? = { null }
