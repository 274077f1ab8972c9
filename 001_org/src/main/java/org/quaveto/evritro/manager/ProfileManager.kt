package org.quaveto.evritro.manager

/**
 * Profile side of the managers: whether the profile is deleted.
 */
class ProfileManager {
    /** True once the profile has been deleted. */
    @Volatile
    var isDeleted: Boolean = false
}
