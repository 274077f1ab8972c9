/*
 * Every two minutes, while the scope stays active, pushes CLI clones if a non-blank
 * cli_clone_pending value is stored.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun AppState.runCliCloneLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        delay(120_000)
        if (!dbManager.getValue("cli_clone_pending").isNullOrBlank()) {
            // Joining waits for the push to end, so this loop never starts another push while one
            // is running.
            pushCliClones().join()
        }
    }
}
