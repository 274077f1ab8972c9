/*
 * Turns each emitted active call into a start or stop of the incoming-call alert. The shared
 * alerting flag makes an alert start once when ringing begins and stop once when it ends.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import org.quaveto.evritro.core.startIncomingCallAlert
import org.quaveto.evritro.core.stopIncomingCallAlert

class CallAlertCollector(
    private val appState: AppState,
    private val alerting: Ref.BooleanRef,
) : FlowCollector<ActiveCall?> {

    override suspend fun emit(value: ActiveCall?) {
        val call = value
        // Ringing means a call that is unanswered, where we are not the caller, and whose peer
        // differs from our own node id; an empty myNodeId skips that last check.
        val ringing = call != null && !call.isCaller && call.answeredAt == null &&
            (appState.myNodeId.isEmpty() || call.peer != appState.myNodeId)
        if (ringing && !alerting.element) {
            alerting.element = true
            val peer = call!!.peer
            val name = appState.notifName(peer)
            val photo = appState.notifPhoto(peer)
            startIncomingCallAlert(name, photo)
        } else if (!ringing && alerting.element) {
            alerting.element = false
            stopIncomingCallAlert()
        }
    }
}
