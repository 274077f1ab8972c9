/*
 * Calls refreshCertKeys before recomputing _myRole from roleOf(myProfile()).
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.refreshRole() {
    refreshCertKeys()
    _myRole.value = roleOf(myProfile())
}
