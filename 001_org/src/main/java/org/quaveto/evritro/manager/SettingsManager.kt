/*
 * Stores a private context reference, typed Any, given by caller.
 */
package org.quaveto.evritro.manager

class SettingsManager(
    private val context: Any
) {

}
