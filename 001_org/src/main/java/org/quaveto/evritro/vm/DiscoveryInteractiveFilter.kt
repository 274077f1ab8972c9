/*
 * Returns its boolean unchanged, acting as a suspending identity predicate.
 */
package org.quaveto.evritro.vm

internal object DiscoveryInteractiveFilter {
    suspend operator fun invoke(value: Boolean): Boolean = value
}
