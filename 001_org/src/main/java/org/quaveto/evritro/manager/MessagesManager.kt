/*
 * Stores context, ProfileManager and DBManager references handed over at construction.
 */
package org.quaveto.evritro.manager

class MessagesManager(
    private val context: Any,
    private val profileManager: ProfileManager,
    private val dbManager: DBManager
) {
}
