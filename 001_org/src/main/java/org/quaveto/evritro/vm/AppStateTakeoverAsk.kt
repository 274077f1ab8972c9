/*
 * Publishes a takeover request in _takeoverAsk, then suspends until takeoverAnswer emits a mode
 * and returns it.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverMode

suspend fun AppState.awaitTakeover(ask: TakeoverAsk): TakeoverMode {
    _takeoverAsk.value = ask
    return takeoverAnswer.first()
}
