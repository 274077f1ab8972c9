/*
 * Runs an app data export, copying each progress update into _handoverProgress, and returns
 * whether it succeeded.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.exportAppData

suspend fun AppState.exportBackupOk(): Boolean {
    val r = exportAppData("") { p ->
        _handoverProgress.value = p
    }
    return r.ok
}
