package org.quaveto.evritro.vm

import kotlinx.coroutines.delay

/** Kdyz hovor po 45s nikdo neprijal ani se nepripojil, ukonci ho. */
suspend fun ringTimeout(state: AppState, call: ActiveCall?) {
    if (call == null || call.answeredAt != null || call.joined.isNotEmpty()) return
    delay(45_000)
    // Comparing with the current call stops a stale timer from ending a newer call.
    if (state._activeCall.value == call) {
        println("call: vyzvánění vypršelo po 45s, končím hovor")
        state.endCall()
    }
}
