/*
 * Suspends until AppForeground.interactive first emits true, then returns that value.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first

import org.quaveto.evritro.core.AppForeground

internal object DiscoveryInteractiveWait {
    suspend operator fun invoke(): Boolean = AppForeground.interactive.first { DiscoveryInteractiveFilter(it) }
}
