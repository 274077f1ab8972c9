/*
 * Action that does nothing when it is invoked.
 */
package org.quaveto.evritro.ui

private object GroupsNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
