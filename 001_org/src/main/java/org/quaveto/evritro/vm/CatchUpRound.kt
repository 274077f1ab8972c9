package org.quaveto.evritro.vm

import kotlin.jvm.internal.Ref

/** Handles one catch-up chunk received from [node]: records its size in [got] and imports it keeping our role. */
internal suspend fun AppState.catchUpRound(data: ByteArray, got: Ref.LongRef, node: String): Boolean {
    // Overwrites got with this chunk's size alone rather than adding to earlier chunks.
    got.element = data.size.toLong()
    // The peer is named as the hand-over source only while a role has been handed over.
    val offer = if (_handedOver.value != null) node else null
    return importSyncKeepingRole(data, offer, node)
}
