package org.quaveto.evritro.p2p

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.quaveto.evritro.core.Announce

/** Presence discovery: publishing own [Announce]s and observing others'. */
interface DiscoveryTransport {
    /** Broadcasts an announce. */
    suspend fun publish(announce: Announce)

    /** Announces heard from the given geohash areas. */
    fun observeArea(geohashes: List<String>): Flow<Announce>

    /** Seeds known peers by their discovery ids; no-op by default. */
    fun seedPeers(discoIds: List<String>) {}

    /** Called after a network change; no-op by default. */
    suspend fun onNetworkChanged() {}

    /** Stops the transport. */
    suspend fun close()

    /** Announces heard on the local network; none by default. */
    fun observeLan(geohashes: List<String>): Flow<Announce> = emptyFlow<Announce>()

    /** Encrypts [plain] for [nodeId]; null when the backend can't. */
    fun sealFor(
        nodeId: String,
        plain: ByteArray,
    ): ByteArray? = null

    /** Decrypts [sealed] with [secret]; null when the backend can't. */
    fun unseal(
        secret: ByteArray,
        sealed: ByteArray,
    ): ByteArray? = null
}
