/*
 * Reports a profile's presence flags through computed getters that recompute on each read;
 * isDeleted asks the profile manager and isOffline negates isOnline.
 */
package org.quaveto.evritro.manager

import org.quaveto.evritro.core.Profile

class OnlineStateManager(
    private val context: Any,
    private val profileManager: ProfileManager,
    private val dbManager: DBManager,
    private val eventManager: EventManager
) {
    val isOnline: Boolean get() = false
    val isIddle: Boolean get() = false
    /**
     * Negates isOnline, which returns false, so this reads true.
     */
    val isOffline: Boolean get() = !isOnline
    val isDeleted: Boolean get() = profileManager.isDeleted
    val isPromo: Boolean get() = false
    val isTIP: Boolean get() = false

    fun deleteProfile() {


    }

    fun updateProfile(newData: Profile) {

    }

    fun setOnline() {


    }

    fun setIdle() {

    }

    fun setOffline() {

    }


}
