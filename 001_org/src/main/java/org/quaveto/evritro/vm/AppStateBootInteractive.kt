/*
 * Calls republishNow on every AppForeground.interactive emission except the first, suspending
 * while it collects.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.drop
import org.quaveto.evritro.core.AppForeground

suspend fun AppState.collectInteractive() {
    AppForeground.interactive.drop(1).collect { republishNow() }
}
