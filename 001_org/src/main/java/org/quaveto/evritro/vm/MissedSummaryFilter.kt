/*
 * Returns its boolean argument unchanged, serving as a suspending identity predicate.
 */
package org.quaveto.evritro.vm

internal object MissedSummaryFilter {
    suspend operator fun invoke(value: Boolean): Boolean = value
}
