/*
 * Private callback object whose invocation does nothing, so it can serve as an empty action.
 */
package org.quaveto.evritro.ui

private object NoOp : () -> Unit {
    override fun invoke() {}
}
