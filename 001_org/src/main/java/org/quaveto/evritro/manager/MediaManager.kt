/*
 * Keeps a context, a ProfileManager and a DBManager, all passed in.
 */
package org.quaveto.evritro.manager

class MediaManager(
    private val context: Any,
    private val profileManager: ProfileManager,
    private val dbManager: DBManager
) {
}
