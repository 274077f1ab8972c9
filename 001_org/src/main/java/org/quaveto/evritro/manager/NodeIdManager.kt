/*
 * Keeps one context value of type Any for its instance.
 */
package org.quaveto.evritro.manager

class NodeIdManager(
    private val context: Any
) {
}
