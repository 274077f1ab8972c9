package org.quaveto.evritro.vm

internal suspend fun AppState.clearActiveCallAfterDelay(call: ActiveCall) {
    // If the calling coroutine is cancelled during this wait, the clear never happens.
    kotlinx.coroutines.delay(5_000)
    // Only clear if no other call has replaced this one meanwhile.
    if (_activeCall.value === call) {
        _activeCall.value = null
    }
}
