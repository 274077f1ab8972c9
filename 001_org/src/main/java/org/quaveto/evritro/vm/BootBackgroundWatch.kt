/*
 * Passes each backgrounded emission to BootBackgroundCollector and ends only by cancellation or
 * exception.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.AppForeground

internal suspend fun AppState.bootBackgroundWatch(): Nothing = AppForeground.backgrounded.collect(
    BootBackgroundCollector(this)
)
