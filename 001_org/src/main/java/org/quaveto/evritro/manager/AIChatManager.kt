/*
 * Keeps a context with profile and event managers; isConnected always returns false.
 */
package org.quaveto.evritro.manager

class AIChatManager(
    private val context: Any,
    private val profileManager: ProfileManager,
    private val eventManager: EventManager
){
    fun isConnected(): Boolean {
        return false
    }
}
