package org.quaveto.evritro.p2p

import kotlinx.coroutines.flow.Flow
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.SyncRound
import org.quaveto.evritro.core.TakeoverMode

/**
 * Peer-to-peer transport of one node: its identity and signatures, chat and call signalling to
 * peers, request/response fetches from them, peer addresses and device takeover.
 *
 * Only the core (identity, [events], [start], [sendChat], [fetchProfile], [openCallSignal],
 * [close]) must be implemented; the other members have defaults for an engine that holds no keys
 * and reaches no peer (fetches give nothing, signatures are absent, checks fail).
 */
interface P2PEngine {
    /** This node's id. */
    val myNodeId: String

    /** Id of this device's key, when the device has one. */
    val myDeviceId: String? get() = null

    /** Node id derived from the stored identity, without starting the engine. */
    fun localNodeId(): String? = null

    /** Public key of the profile key. */
    fun profilePublicKey(): String? = null

    /** Raw bytes of the node's secret key. */
    fun identitySecret(): ByteArray? = null

    /** Deletes the stored identity, so the next start makes a new node; true when deleted. */
    fun discardIdentity(): Boolean = false

    /** Base64 signature of [data] by the node key. */
    fun signAsNode(data: ByteArray): String? = null

    /** Base64 signature of [data] by the profile key. */
    fun signAsProfile(data: ByteArray): String? = null

    fun signAnnounce(announce: Announce): Announce

    fun verifyAnnounce(announce: Announce): Boolean

    /** Signs an own outgoing message that peers may relay; other messages come back unchanged. */
    fun signMsg(msg: ChatMsg): ChatMsg = msg

    /** Signs an own inner message of a relayed one; other messages come back unchanged. */
    fun signRelayInner(msg: ChatMsg): ChatMsg = msg

    /** True when [msg] carries a valid signature of its author. */
    fun verifyMsgSig(msg: ChatMsg): Boolean = false

    /** True when [sig] (Base64) is a valid signature of [data] by [publicKey]. */
    fun verifyProfileSig(publicKey: String, data: ByteArray, sig: String): Boolean = false

    /** Encrypts [plain] for [peer]. */
    suspend fun sealFor(peer: String, plain: ByteArray): ByteArray =
        throw UnsupportedOperationException("sealing is not supported by this engine")

    /** Decrypts what a peer sealed for this node. */
    suspend fun unseal(sealed: ByteArray): ByteArray =
        throw UnsupportedOperationException("sealing is not supported by this engine")

    /** Starts the engine; [myProfile] supplies the profile served to peers. Returns the node id. */
    suspend fun start(myProfile: () -> Profile): String

    /** Events from peers: hellos, chat messages, call signals, media parts. */
    val events: Flow<PeerEvent>

    suspend fun close()

    /** Sends [msg] to [to]; [onSent] runs once it is written. */
    suspend fun sendChat(to: String, msg: ChatMsg, onSent: (() -> Unit)? = null)

    suspend fun openCallSignal(to: String): CallSignalChannel

    suspend fun openMediaTunnel(to: String): MediaTunnel? = null

    suspend fun awaitMediaTunnel(from: String, timeoutMs: Long): MediaTunnel? = null

    /** Sends one part of transfer [tid]; true when the peer acknowledged it. */
    suspend fun sendMediaPart(to: String, tid: String, seq: Int, total: Int, bytes: ByteArray): Boolean = false

    /** Asks [to] for part [seq] of transfer [tid]; true when it came. */
    suspend fun requestMediaPart(to: String, tid: String, seq: Int): Boolean = false

    suspend fun fetchProfile(node: String): Profile?

    suspend fun fetchProfileHead(node: String): Profile? = null

    suspend fun fetchPublicAlbums(node: String): List<Album> = emptyList()

    suspend fun fetchPublicAlbumsHead(node: String): List<Album> = emptyList()

    /** Posts of [node]'s timeline missing from [have], and the ids the timeline holds. */
    suspend fun fetchTimeline(node: String, have: List<String>): Pair<List<ChatMsg>, List<String>> =
        emptyList<ChatMsg>() to emptyList()

    /** One page of [node]'s timeline older than [beforeTs], and whether older posts exist. */
    suspend fun fetchTimelinePage(node: String, beforeTs: Long, limit: Int, have: List<String>): Pair<List<ChatMsg>, Boolean> =
        emptyList<ChatMsg>() to false

    suspend fun fetchPrivateTimelinePage(node: String, beforeTs: Long, limit: Int): Pair<List<ChatMsg>, Boolean> =
        emptyList<ChatMsg>() to false

    suspend fun fetchPhoto(node: String, photoId: String): ByteArray? = null

    suspend fun fetchVideo(node: String, videoId: String): ByteArray? = null

    suspend fun fetchAlbumPhoto(node: String, albumId: String, photoId: String): ByteArray? = null

    suspend fun fetchAlbumVideo(node: String, albumId: String, videoId: String): ByteArray? = null

    /** A copy of [node]'s app data (a zip), when it offers one. */
    suspend fun fetchClone(node: String): ByteArray? = null

    /** This node's relay and direct addresses. */
    fun myAddresses(): Pair<String?, List<String>> = null to emptyList()

    /** The relay and direct addresses learned for [node]. */
    fun knownAddresses(node: String): Pair<String?, List<String>>? = null

    /** Keeps the addresses [node] announced. */
    fun rememberAddresses(node: String, relay: String?, addrs: List<String>) {}

    /** Asks [via] for the addresses of [node]; true when some were learned. */
    suspend fun askForAddresses(via: String, node: String): Boolean = false

    /** Tells [node] that this device takes over the activity; true when it agreed. */
    suspend fun claimActivity(node: String, deviceName: String, deviceKind: String?): Boolean = false

    /** Asks [node] to hand its data over to this device; the mode and data, or null on failure. */
    suspend fun requestTakeover(
        node: String,
        deviceName: String,
        deviceKind: String?,
        appVer: String?,
        incremental: Boolean,
        onData: suspend (ByteArray) -> Boolean,
    ): Pair<TakeoverMode, ByteArray?>? = null

    /** One sync pull from a linked device; true when new data was stored. */
    suspend fun pullProfileSync(
        node: String,
        deviceName: String,
        deviceKind: String?,
        appVer: String?,
        profileHash: String?,
        onData: suspend (ByteArray) -> Boolean,
    ): Boolean = false

    /** One sync pull from a linked device, with its outcome. */
    suspend fun pullProfileSyncRound(
        node: String,
        deviceName: String,
        deviceKind: String?,
        appVer: String?,
        profileHash: String?,
        onData: suspend (ByteArray) -> Boolean,
    ): SyncRound = SyncRound.FAILED
}
