/*
 * Satisfies P2PEngine with no network, so preview screens can collect events, send and verify
 * without side effects; nothing here emits into events, so collectors simply suspend.
 */
package org.quaveto.evritro.ui.preview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.p2p.CallSignalChannel
import org.quaveto.evritro.p2p.P2PEngine
import org.quaveto.evritro.p2p.PeerEvent

/**
 * Offline stub for previews. All network surfaces are no-ops; the local
 * identity is a fixed preview node id.
 */
class PreviewEngine : P2PEngine {
    override val myNodeId: String = "preview-me"
    override val events: Flow<PeerEvent> = MutableSharedFlow()
    /**
     * The profile supplier is never invoked.
     */
    override suspend fun start(myProfile: () -> Profile): String = myNodeId
    override suspend fun fetchProfile(node: String): Profile? = null
    /**
     * Returns the announce unchanged, and verifyAnnounce accepts any announce, so previews show
     * unsigned data as valid.
     */
    override fun signAnnounce(announce: Announce): Announce = announce
    override fun verifyAnnounce(announce: Announce): Boolean = true
    /**
     * onSent is never called, so no send confirmation ever arrives.
     */
    override suspend fun sendChat(to: String, msg: ChatMsg, onSent: (() -> Unit)?) {}
    /**
     * Each call builds a new channel that drops every envelope.
     */
    override suspend fun openCallSignal(to: String): CallSignalChannel = object : CallSignalChannel {
        override suspend fun send(envelope: Envelope) {}
        override suspend fun close() {}
    }
    override suspend fun close() {}
}
