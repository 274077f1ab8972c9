/*
 * Re-runs the super-promo refresh whenever the flag, role or profile flow changes.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.Profile

class AppStateRoleCollection(
    private val vipFlow: MutableStateFlow<Boolean>,
    private val roleFlow: MutableStateFlow<AppRole>,
    private val profileFlow: MutableStateFlow<Profile>,
    private val state: AppState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // StateFlows always hold a value, so combine emits at once; StateFlows never complete, so
        // this collect never returns while collection runs.
        combine(vipFlow, roleFlow, profileFlow, AppStateCombiner())
            .collect(AppStateSuperPromoCollector(state))
    }
}
