/*
 * Stores the context it receives, typed Any, as its state.
 */
package org.quaveto.evritro.manager

class UsedLibsManager(
    private val context: Any
) {
}
