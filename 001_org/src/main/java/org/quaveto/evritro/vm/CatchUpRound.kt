package org.quaveto.evritro.vm

import kotlin.jvm.internal.Ref
import org.quaveto.evritro.core.APP_VERSION
import org.quaveto.evritro.core.CatchUpState
import org.quaveto.evritro.core.currentDeviceKind
import org.quaveto.evritro.core.deviceDisplayName

/** Handles one catch-up chunk received from [node]: records its size in [got] and imports it keeping our role. */
internal suspend fun AppState.catchUpRound(data: ByteArray, got: Ref.LongRef, node: String): Boolean {
    // Overwrites got with this chunk's size alone rather than adding to earlier chunks.
    got.element = data.size.toLong()
    // The peer is named as the hand-over source only while a role has been handed over.
    val offer = if (_handedOver.value != null) node else null
    return importSyncKeepingRole(data, offer, node)
}

/**
 * Catches up with own profile's device [node] in rounds of what this device lacks, until a round brings
 * nothing (at most ten); [AppState.catchUp] shows the rounds and the bytes meanwhile.
 */
internal suspend fun AppState.catchUpWith(node: String) {
    var bytes = 0L
    for (round in 1..10) {
        _catchUp.value = CatchUpState(node, round, bytes, waiting = round == 1)
        val got = Ref.LongRef()
        val res = eventManager.requestTakeover(node, deviceDisplayName(), currentDeviceKind().code, APP_VERSION, true) {
            catchUpRound(it, got, node)
        }
        bytes += got.element
        if (res?.second?.isNotEmpty() != true) break
    }
    _catchUp.value = null
}
