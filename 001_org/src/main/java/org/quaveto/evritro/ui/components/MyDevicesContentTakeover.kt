package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.LinkedDevice
import org.quaveto.evritro.vm.TakeoverResult

// request a takeover from a peer node. transferred/cloned marks it done, denied and failed
// set the matching note; the pending device is cleared afterwards.
suspend fun takeoverPeer(
    state: AppState,
    node: Announce,
    denied: String,
    failed: String,
    sent: MutableState<Boolean>,
    result: MutableState<String?>,
    swapping: MutableState<LinkedDevice?>,
) {
    val res = state.requestTakeover(node.nodeId)
    // only a success sets sent, and only denied or failed writes result; neither resets the other.
    when (res) {
        TakeoverResult.TRANSFERRED,
        TakeoverResult.CLONED,
        -> sent.value = true

        TakeoverResult.DENIED -> result.value = denied
        TakeoverResult.FAILED -> result.value = failed
    }
    // cleared whatever result came back, so the device stops showing as pending.
    swapping.value = null
}

// same request, but aimed at one of your own linked devices.
suspend fun takeoverDevice(
    state: AppState,
    target: LinkedDevice,
    denied: String,
    failed: String,
    sent: MutableState<Boolean>,
    result: MutableState<String?>,
    swapping: MutableState<LinkedDevice?>,
) {
    // same handling as takeoverPeer; only the node id comes from the linked device.
    val res = state.requestTakeover(target.node)
    when (res) {
        TakeoverResult.TRANSFERRED,
        TakeoverResult.CLONED,
        -> sent.value = true

        TakeoverResult.DENIED -> result.value = denied
        TakeoverResult.FAILED -> result.value = failed
    }
    swapping.value = null
}
