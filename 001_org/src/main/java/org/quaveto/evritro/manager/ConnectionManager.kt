/*
 * Built from a context, ProfileManager and EventManager; isConnected returns false on every call.
 */
package org.quaveto.evritro.manager

class ConnectionManager(
    private val context: Any,
    private val profileManager: ProfileManager,
    private val eventManager: EventManager
){
    fun isConnected(): Boolean {
        return false
    }
}
