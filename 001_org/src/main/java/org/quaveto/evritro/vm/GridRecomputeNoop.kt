/*
 * Takes a tick, profiles, a role and two flags, ignores them all, and returns Unit.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.Profile

internal object GridRecomputeNoop {
    suspend operator fun invoke(
        tick: Long,
        profiles: Map<String, Profile>,
        role: AppRole,
        flagA: Boolean,
        flagB: Boolean
    ) = Unit
}
