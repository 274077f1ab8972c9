/*
 * Passes each resumed emission to BootResumeCollector and ends only by cancellation or exception.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.AppForeground

internal suspend fun AppState.bootResumeWatch(): Nothing = AppForeground.resumed.collect(
    BootResumeCollector(this)
)
