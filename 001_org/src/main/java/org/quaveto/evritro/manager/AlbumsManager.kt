/*
 * Stores a context of type Any plus ProfileManager and EventManager references, and exposes no
 * methods.
 */
package org.quaveto.evritro.manager

class AlbumsManager(
    private val context: Any,
    private val profileManager: ProfileManager,
    private val eventManager: EventManager
){
}
