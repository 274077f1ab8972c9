package org.quaveto.evritro.manager

class LinkedProfilesManager(
    private val context: Any
) {
}
