/*
 * Merges three values into Unit and discards them, so downstream learns only that something
 * changed.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.Profile

class AppStateCombiner : suspend (Boolean, AppRole, Profile) -> Unit {
    override suspend fun invoke(v: Boolean, r: AppRole, p: Profile) = Unit
}
