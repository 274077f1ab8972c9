/*
 * A single shared click action whose invoke does nothing at all.
 */
package org.quaveto.evritro.ui

private object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
