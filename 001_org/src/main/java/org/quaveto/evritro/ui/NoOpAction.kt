/*
 * A shared action that does nothing when invoked.
 */
package org.quaveto.evritro.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
