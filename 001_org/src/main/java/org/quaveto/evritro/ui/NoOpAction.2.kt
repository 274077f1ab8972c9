/*
 * A shared callback that does nothing, for places that need a () -> Unit but have no action to
 * run.
 */
package org.quaveto.evritro.ui

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
