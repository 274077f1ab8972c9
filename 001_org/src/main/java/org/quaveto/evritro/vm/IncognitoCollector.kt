/*
 * Feeds flow values into AppState, calling setIncognito and logging only when v differs from the
 * current _incognito value.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector

internal class IncognitoCollector(private val state: AppState) : FlowCollector<Boolean> {
    override suspend fun emit(v: Boolean) {
        if (v != state._incognito.value) {
            println("incognito: stav ze služby -> $v")
            state.setIncognito(v)
        }
    }
}
