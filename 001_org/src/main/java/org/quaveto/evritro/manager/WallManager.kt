/*
 * Stores a context object of type Any passed in at construction.
 */
package org.quaveto.evritro.manager

class WallManager(
    private val context: Any
) {
}
