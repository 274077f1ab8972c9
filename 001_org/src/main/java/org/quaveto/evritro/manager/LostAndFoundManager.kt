/*
 * Holds a private context reference of type Any from its caller.
 */
package org.quaveto.evritro.manager

class LostAndFoundManager(
    private val context: Any
) {
}
