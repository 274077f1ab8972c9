package org.quaveto.evritro.vm

import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverMode

/**
 * Suspending entry point that passes a takeover request and its chosen mode on to
 * onHandoverConfirmed.
 */
suspend fun AppState.confirmTakeover(ask: TakeoverAsk, mode: TakeoverMode) {
    onHandoverConfirmed(ask, mode)
}
