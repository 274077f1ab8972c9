/*
 * Runs this node's peer-to-peer networking on an Iroh endpoint: it loads or creates the node,
 * profile and device keys, binds an endpoint for the app and media ALPNs, and answers each inbound
 * request frame in handleInbound according to the gate objects. Outbound requests go through
 * withLink, which keeps one pooled bidirectional stream per peer under a per-peer mutex, drops it
 * on failure and retries on fresh connections, while connectTo falls back from learned addresses
 * to relay-only to discovery. Learned peer addresses sit in timestamped maps and are persisted to
 * a text file of at most 300 lines. Takeover and sync send zipped app data in 8 MiB frames and
 * then wait for a TakeoverAck. start must run before anything that touches endpoint or the node
 * id, because both are lateinit.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointAddr
import computer.iroh.EndpointId
import computer.iroh.EndpointOptions
import computer.iroh.PathSnapshot
import computer.iroh.Preset
import computer.iroh.SecretKey
import computer.iroh.Signature
import computer.iroh.presetN0
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.Ack
import org.quaveto.evritro.core.AddrRequest
import org.quaveto.evritro.core.AddrResponse
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.AlbumPhotoGate
import org.quaveto.evritro.core.AlbumPhotoRequest
import org.quaveto.evritro.core.AlbumPhotoResponse
import org.quaveto.evritro.core.AlbumVideoGate
import org.quaveto.evritro.core.AlbumVideoRequest
import org.quaveto.evritro.core.AlbumVideoResponse
import org.quaveto.evritro.core.Alpn
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.CallAccept
import org.quaveto.evritro.core.CallAnswer
import org.quaveto.evritro.core.CallEnd
import org.quaveto.evritro.core.CallIceCandidate
import org.quaveto.evritro.core.CallOffer
import org.quaveto.evritro.core.Chat
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.CloneGate
import org.quaveto.evritro.core.CloneRequest
import org.quaveto.evritro.core.CloneResponse
import org.quaveto.evritro.core.DeviceKind
import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.HandoverGate
import org.quaveto.evritro.core.Hello
import org.quaveto.evritro.core.MediaPart
import org.quaveto.evritro.core.MediaPartAck
import org.quaveto.evritro.core.MediaPartRequest
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.PhotoRequest
import org.quaveto.evritro.core.PhotoResponse
import org.quaveto.evritro.core.PostVideoGate
import org.quaveto.evritro.core.PrivateTimelineGate
import org.quaveto.evritro.core.PrivateTimelinePageRequest
import org.quaveto.evritro.core.PrivateTimelinePageResponse
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.ProfileHeadRequest
import org.quaveto.evritro.core.ProfileRequest
import org.quaveto.evritro.core.ProfileResponse
import org.quaveto.evritro.core.PublicAlbumsGate
import org.quaveto.evritro.core.PublicAlbumsHeadRequest
import org.quaveto.evritro.core.PublicAlbumsRequest
import org.quaveto.evritro.core.PublicAlbumsResponse
import org.quaveto.evritro.core.SYNC_LOCAL_ONLY
import org.quaveto.evritro.core.SecurityMonitor
import org.quaveto.evritro.core.SyncRound
import org.quaveto.evritro.core.TakeoverAck
import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverClaim
import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.TakeoverRequest
import org.quaveto.evritro.core.TakeoverResponse
import org.quaveto.evritro.core.TimelineGate
import org.quaveto.evritro.core.TimelinePageRequest
import org.quaveto.evritro.core.TimelinePageResponse
import org.quaveto.evritro.core.TimelineRequest
import org.quaveto.evritro.core.TimelineResponse
import org.quaveto.evritro.core.TipGate
import org.quaveto.evritro.core.VersionGate
import org.quaveto.evritro.core.VideoRequest
import org.quaveto.evritro.core.VideoResponse
import org.quaveto.evritro.core.appDataDir
import org.quaveto.evritro.core.asTakeoverChunk
import org.quaveto.evritro.core.deviceStableId
import org.quaveto.evritro.core.headOnly
import org.quaveto.evritro.core.localMediaManifest
import org.quaveto.evritro.core.localMessageCursor
import org.quaveto.evritro.core.localMessageIds
import org.quaveto.evritro.core.missingMessagesFor
import org.quaveto.evritro.core.parseMessageIds
import org.quaveto.evritro.core.publicSignedContent
import org.quaveto.evritro.core.signedContent
import org.quaveto.evritro.core.signedContentCandidates
import org.quaveto.evritro.core.syncHasNews
import org.quaveto.evritro.core.syncStateHash
import org.quaveto.evritro.core.takeoverChunk
import org.quaveto.evritro.core.tipSilhouetteOnly
import org.quaveto.evritro.core.withoutVideoBytes
import org.quaveto.evritro.core.zipAppData
import org.quaveto.evritro.data.ProfileDirs
import org.quaveto.evritro.data.sharedDbStore
import org.quaveto.evritro.data.writeAtomic
import org.quaveto.evritro.provider.PartServeGate
import org.quaveto.evritro.ui.blurredThumb

/** Creates the engine with the key file of the current profile; its chat traffic is counted by kind. */
fun createP2PEngine(): P2PEngine =
    CountingP2PEngine(IrohP2PEngine(profileKeyFile = ProfileDirs.profileKeyFile(sharedDbStore.pid)))

/**
 * [P2PEngine] nad Iroh: identita uzlu, podepisování announce a zpráv a ověřování jejich podpisů.
 *
 * @param identityFile where the secret key persists between restarts.
 */
class IrohP2PEngine(
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val identityFile: File = File(appDataDir(), "identity.key"),
    private val profileKeyFile: File = File(identityFile.parentFile, "profile.key"),
) : P2PEngine {
    val isDebug = true

    // Výběr relé podle RelaySource: vlastní (EU) nebo n0.
    val p2pPreset: Preset by lazy {
        // Resolved once, on first use, so start and every later rebind bind with the same preset;
        // RelaySource.DEFAULT chooses between euPreset and Iroh's n0 preset.
        when (RelaySource.DEFAULT) {
            RelaySource.OWN -> euPreset()
            RelaySource.N0 -> presetN0()
        }
    }

    // Daemon threads, so pending accepts never keep the process alive; close shuts the pool down
    // with shutdownNow.
    private val acceptPool: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "evritro-accept").apply { isDaemon = true }
    }
    // Each accepted connection is handled on these threads rather than on Dispatchers.IO, so a
    // slow peer session does not take threads from the IO pool used by withLink.
    internal val acceptDispatcher: ExecutorCoroutineDispatcher = acceptPool.asCoroutineDispatcher()

    // With replay 0 and 512 extra slots, emit suspends only when every slot is full and a
    // collector is lagging; with no collector at all, SharedFlow drops the event at once.
    internal val _events = MutableSharedFlow<PeerEvent>(extraBufferCapacity = EVENT_BUFFER)
    override val events: Flow<PeerEvent> = _events.asSharedFlow()

    // Reassigned by rebindEndpoint; acceptLoop compares it with the endpoint it was started for
    // and stops once they differ.
    internal lateinit var endpoint: Endpoint
    private lateinit var _id: String
    private lateinit var provideProfile: () -> Profile
    // Loaded from identityFile on first access, or generated and written there when no usable key
    // exists; the node id is its public key.
    private val secret by lazy { loadOrCreateSecret() }

    // Klíč zařízení odvozený z HW identifikátoru a cesty k souboru identity;
    // bez identifikátoru (nebo při chybě) je null.
    private val deviceSecret: SecretKey? by lazy {
        // The seed is the SHA-256 digest of a string that joins the hardware id and the identity
        // file's absolute path, giving the 32 bytes of the key, so the same device and path always
        // yield the same key without storing it. Any exception turns the result into null.
        deviceStableId()?.let { hw ->
            runCatching {
                val seed = MessageDigest.getInstance("SHA-256")
                    .digest("evritro-device-v1|$hw|${identityFile.absolutePath}".toByteArray())
                SecretKey.fromBytes(seed)
            }.getOrNull()
        }
    }

    // Serialises rebindEndpoint, so parallel failure reports from acceptLoop and
    // noteConnectFailure cannot bind two endpoints at once.
    private val rebindLock = Mutex()

    // One line per peer in the form node|relay|addr1,addr2, read by loadPeerAddrs and rewritten
    // whole by savePeerAddrs.
    private val peerAddrFile = File(identityFile.parentFile, "peer_addrs.txt")

    override val myNodeId: String get() = _id

    // A separate key for the profile, independent of the node key; an invalid file goes through
    // loadSecretOrQuarantine, and when nothing usable remains a new key is generated and written
    // atomically as Base64.
    private val profileSecret by lazy {
        profileKeyFile.parentFile?.mkdirs()
        loadSecretOrQuarantine(profileKeyFile) ?: SecretKey.generate().also {
            profileKeyFile.writeAtomic(Base64.getEncoder().encodeToString(it.toBytes()).toByteArray())
            println("p2p: založen klíč profilu ${it.public_().toString().take(10)}")
        }
    }

    // Millisecond time of the last successful rebind; read and written only while rebindLock is
    // held. Starting at 0 lets the first rebind pass the cooldown check.
    private var lastRebindAt = 0L

    // Remembered so myAddresses logs only when the relay or the direct address list changes.
    private var lastLoggedAddrs: Pair<String?, List<String>>? = null

    // A pooled outbound connection together with the one stream that withLink reuses; lastUsed is
    // refreshed after every successful block, and the janitor closes links idle for more than
    // PEER_IDLE_MS.
    internal class PeerLink(
        val conn: Connection,
        val bi: BiStream,
        var lastUsed: Long,
    )


    // An anonymous Preset that overrides nothing.
    private fun euPreset() = object : Preset {}

    override suspend fun start(myProfile: () -> Profile): String {
        // Úklid dočasných zipů z převzetí, které po pádu zůstaly ležet.
        runCatching {
            // listFiles returns null when the cache directory does not exist, which the safe call
            // skips; any other error is swallowed by runCatching, so cleanup never stops start.
            File(appDataDir(), "cache").listFiles { f ->
                f.name.startsWith("takeover-") && f.name.endsWith(".zip")
            }?.forEach { f -> if (f.delete()) println("p2p: smazán zbylý dočasný zip převzetí ${f.name}") }
        }
        // Set before the accept loop is launched, because handleInbound calls provideProfile for
        // profile, photo and video requests.
        provideProfile = myProfile
        // The endpoint is bound with the node secret, so the id assigned on the next line matches
        // the identity that peers see on the connection.
        endpoint = Endpoint.bind(
            EndpointOptions(
                preset = p2pPreset,
                secretKey = secret.toBytes(),
                alpns = listOf(Alpn.APP_ALPN, Alpn.MEDIA_ALPN),
            )
        )
        _id = secret.public_().toString()
        // The cache is loaded before inbound connections are accepted, so AddrRequest can already
        // be answered from it.
        loadPeerAddrs()
        println("p2p: engine up, node=${_id.take(10)}")
        scope.launch { AcceptLoop(this@IrohP2PEngine)() }
        // The returned Job is not kept; scope.cancel in close stops it.
        linkJanitor()
        return _id
    }

    // Null when deviceStableId gives no hardware id or the key could not be derived.
    override val myDeviceId: String?
        get() = deviceSecret?.public_()?.toString()

    override fun profilePublicKey(): String? =
        runCatching { profileSecret.public_().toString() }.getOrNull()

    // Returns the Base64 of the raw signature bytes, or null when signing or key loading throws.
    override fun signAsProfile(data: ByteArray): String? =
        runCatching { Base64.getEncoder().encodeToString(profileSecret.sign(data).toBytes()) }.getOrNull()

    override fun signAsNode(data: ByteArray): String? =
        runCatching { Base64.getEncoder().encodeToString(secret.sign(data).toBytes()) }.getOrNull()

    // verify throws when the signature does not match, so reaching true means it is valid; a
    // malformed key, bad Base64 or a wrong signature length all end as false through getOrDefault.
    override fun verifyProfileSig(publicKey: String, data: ByteArray, sig: String): Boolean =
        runCatching {
            val id = EndpointId.fromString(publicKey.trim())
            id.verify(data, Signature.fromBytes(Base64.getDecoder().decode(sig)))
            true
        }.getOrDefault(false)

    override fun localNodeId(): String? =
        runCatching { secret.public_().toString() }.getOrNull()

    // Only the identity file's deletion decides the result; disco.key is removed on a best-effort
    // basis. The in-memory secret is lazy and stays in use until the process restarts.
    override fun discardIdentity(): Boolean {
        val f = identityFile
        val devKey = File(f.parentFile, "disco.key")
        val deleted = runCatching { f.delete() }.getOrDefault(false)
        runCatching { devKey.delete() }
        println("p2p: identita zahozena (smazáno=$deleted) — při dalším startu vznikne nový uzel")
        return deleted
    }

    // Signing happens in two steps: the device key first signs the node id bytes, then the node
    // key signs the signedContent of withDev, the copy that already carries devId and devSig.
    // Without a device key the announce is signed as it came.
    override fun signAnnounce(a: Announce): Announce = runCatching {
        val withDev = deviceSecret?.let { d ->
            a.copy(
                devId = d.public_().toString(),
                devSig = Base64.getEncoder()
                    .encodeToString(d.sign(a.nodeId.encodeToByteArray()).toBytes()),
            )
        } ?: a
        withDev.copy(
            sig = Base64.getEncoder().encodeToString(secret.sign(withDev.signedContent()).toBytes()),
        )
    }.getOrDefault(a) // selhalo podepsání → vrací se původní announce bez podpisu

    // The three early returns leave unchanged any kind not delivered over relays, any message
    // written by another node and any message that already carries a signature.
    override fun signMsg(msg: ChatMsg): ChatMsg {
        if (msg.kind !in MsgKinds.RELAYED_KINDS) return msg   // jen to, co dorazí přes relé
        if (msg.from != myNodeId) return msg            // podepisujeme jen VLASTNÍ odchozí zprávy
        if (msg.sig != null) return msg                 // už podepsané (nepřepisovat)
        return runCatching {
            msg.copy(
                sig = Base64.getEncoder()
                    .encodeToString(secret.sign(msg.publicSignedContent()).toBytes()),
            )
        }.getOrDefault(msg) // selhalo podepsání → zpráva zůstane nepodepsaná
    }

    /**
     * Ověří, že zpráva nese platný podpis svého autora; `msg.from` je tu nodeId autora.
     * `false`, pokud podpis chybí nebo ho `verify` proti autorovu klíči zamítne.
     */
    override fun verifyMsgSig(msg: ChatMsg): Boolean {
        // The author is taken from msg.from and must parse as an EndpointId; verify throws on
        // mismatch, so isSuccess is true only for a valid signature.
        val sigB64 = msg.sig ?: return false   // nepodepsaná zpráva neprojde
        return runCatching {
            EndpointId.fromString(msg.from.trim()).verify(
                msg.publicSignedContent(),
                Signature.fromBytes(Base64.getDecoder().decode(sigB64)),
            )
        }.isSuccess
    }

    // Unlike signMsg, this signs any kind, as long as the message is this node's own and still
    // unsigned.
    override fun signRelayInner(msg: ChatMsg): ChatMsg {
        if (msg.from != myNodeId || msg.sig != null) return msg
        return runCatching {
            msg.copy(sig = Base64.getEncoder()
                .encodeToString(secret.sign(msg.publicSignedContent()).toBytes()))
        }.getOrDefault(msg)
    }

    override fun identitySecret(): ByteArray? = runCatching { secret.toBytes() }.getOrNull()

    // A missing signature and a failed verification are both reported to SecurityMonitor with only
    // the first 10 characters of the node id.
    override fun verifyAnnounce(a: Announce): Boolean {
        val sigB64 = a.sig ?: run {
            SecurityMonitor.report(
                SecurityMonitor.Kind.UNSIGNED_ANNOUNCE,
                a.nodeId.take(10),
            )
            return false
        }
        return runCatching {
            val node = EndpointId.fromString(a.nodeId.trim())
            val sig = Signature.fromBytes(Base64.getDecoder().decode(sigB64))
            // The announce is accepted when any candidate byte form verifies; check throws
            // IllegalStateException otherwise, which makes the outer runCatching fail.
            check(a.signedContentCandidates().any { c ->
                runCatching { node.verify(c, sig) }.isSuccess
            })
            // The device signature is checked only when devId is present; a devId without devSig
            // throws at the !! and counts as a failed verification.
            a.devId?.let { dId ->
                EndpointId.fromString(dId.trim()).verify(
                    a.nodeId.encodeToByteArray(),
                    Signature.fromBytes(Base64.getDecoder().decode(a.devSig!!)),
                )
            }
        }.isSuccess.also {
            if (!it) SecurityMonitor.report(
                SecurityMonitor.Kind.BAD_ANNOUNCE_SIGNATURE, a.nodeId.take(10),
            )
        }
    }

    // Rebuilds the endpoint at most once every three minutes.
    internal suspend fun rebindEndpoint(reason: String) {
        // Inside the lock a second caller waits, then usually hits the cooldown below and returns
        // without rebinding.
        rebindLock.withLock {
            val now = System.currentTimeMillis()
            // 3 × 60,000 ms = 180,000 ms. lastRebindAt moves only on success, so after a failed
            // bind the next call may try again at once.
            if (now - lastRebindAt < 3 * 60_000L) {
                return@withLock
            }
            runCatching {
                val old = endpoint
                val fresh = Endpoint.bind(
                    EndpointOptions(
                        preset = p2pPreset,
                        secretKey = secret.toBytes(),
                        alpns = listOf(Alpn.APP_ALPN, Alpn.MEDIA_ALPN),
                    )
                )
                // The new endpoint is published before the old one is shut down, so the acceptLoop
                // bound to the old endpoint sees endpoint != ep and stops.
                endpoint = fresh
                lastRebindAt = System.currentTimeMillis()
                // Failure counts refer to the old endpoint and start again at zero.
                outboundFailures.clear()
                // Every pooled link belongs to the old endpoint, so all are closed regardless of
                // idle time.
                dropLinks(all = true)
                // Shutdown waits at most 5,000 ms; a timeout or error is logged and close is still
                // attempted.
                runCatching { withTimeout(5000) { old.shutdownEndpoint() } }.onFailure { println("p2p: starý endpoint shutdown: $it") }
                runCatching { old.close() }
                // Accepting on the new endpoint starts in its own coroutine, so the rebind does
                // not wait for it while holding the lock.
                scope.launch { restartAcceptLoop(fresh) }
                println("p2p: endpoint rebuilt ($reason)")
            }.onFailure {
                println("p2p: endpoint rebind failed: $it")
            }
        }
    }


    // Only counts failures for peers that announced their address within the last five minutes.
    private suspend fun noteConnectFailure(nodeId: String) {
        // Peers with no timestamp use 0, which is never within five minutes, so failures to them
        // are ignored.
        val now = System.currentTimeMillis()
        val fresh = (peerAddrsAt[nodeId] ?: 0L).let { now - it <= 5 * 60_000L }
        if (!fresh) {
            return
        }
        // merge adds one to the stored count; connectTo removes the entry after any success, so
        // the count holds failures in a row.
        val count = outboundFailures.merge(nodeId, 1) { a, b -> a + b } ?: 1
        // Three failures in a row to a peer that announced recently trigger a rebind, which the
        // three-minute cooldown still limits.
        if (count >= 3) {
            rebindEndpoint(
                "${nodeId.take(10)} nešel ${count}× po sobě, přitom announcuje"
            )
        }
    }

    // Runs until the scope is cancelled or the endpoint is replaced; every connection it accepts
    // is handled in a separate coroutine so the next accept is not delayed.
    internal suspend fun acceptLoop(ep: Endpoint) {
        var consecutiveFailures = 0
        while (scope.isActive && endpoint == ep) {
            // An exception from acceptNext is treated like a null result.
            val incoming = runCatching { ep.acceptNext() }.getOrNull()
            if (incoming == null) {
                // After a rebind the loop exits right away instead of waiting and counting a
                // failure.
                if (endpoint != ep) return
                delay(1000)
                // Each failure waits one second, so 15 in a row take about 15 seconds before a
                // rebind is asked for, and the count starts over.
                consecutiveFailures++
                if (consecutiveFailures >= 15) {
                    rebindEndpoint("$consecutiveFailures accept failures")
                    consecutiveFailures = 0
                }
                continue
            }
            consecutiveFailures = 0
            // The accepted connection goes to the acceptLoop overload that takes it, on
            // acceptDispatcher.
            scope.launch(acceptDispatcher) { acceptLoop(incoming) }
        }
    }


    // Each branch answers on bi with at most one response frame, except takeover, which streams
    // frames and then reads an ack. While HandoverGate refuses the remote, only takeover requests,
    // claims and clone requests are processed.
    internal suspend fun handleInbound(remote: String, bi: BiStream, env: Envelope) {
        if (!HandoverGate.allows(remote) &&
            env !is TakeoverRequest && env !is TakeoverClaim && env !is CloneRequest) {
            println("p2p: ztlumeno (přenos/zámek) — ${env::class.simpleName} od ${remote.take(10)} se nezpracuje")
            return
        }
        when (env) {
            is ProfileRequest -> {
                val p = provideProfile()
                // When TipGate locks the remote, only a silhouette made with blurReceived is sent;
                // otherwise the profile goes without video bytes.
                val out = if (TipGate.locked(remote)) p.tipSilhouetteOnly(blurReceived) else p.withoutVideoBytes()
                FrameCodec.write(bi, ProfileResponse(out))
            }
            is ProfileHeadRequest -> {
                val p = provideProfile()
                val out = if (TipGate.locked(remote))
                    p.tipSilhouetteOnly(blurReceived)
                else p.headOnly()
                FrameCodec.write(bi, ProfileResponse(out))
            }
            is PhotoRequest -> {
                // A locked remote and an unknown photo id both get an empty array, so the
                // requester cannot tell the two apart.
                val bytes = if (TipGate.locked(remote)) ByteArray(0)
                else provideProfile().photos.firstOrNull { it.id == env.id }?.bytes ?: ByteArray(0)
                FrameCodec.write(bi, PhotoResponse(env.id, bytes))
            }
            is VideoRequest -> {
                val bytes = if (TipGate.locked(remote)) ByteArray(0) else {
                    // Lookup order: the profile's own videos, then PostVideoGate for this remote,
                    // then an empty array.
                    provideProfile().videos.firstOrNull { it.id == env.id }?.bytes
                        ?: PostVideoGate.resolve(remote, env.id)
                        ?: ByteArray(0)
                }
                FrameCodec.write(bi, VideoResponse(env.id, bytes))
            }
            is AlbumVideoRequest -> {
                val b = AlbumVideoGate.resolve(remote, env.albumId, env.videoId) ?: ByteArray(0)
                FrameCodec.write(bi, AlbumVideoResponse(env.albumId, env.videoId, b))
            }
            is AddrRequest -> {
                // The relay is returned whenever it is known; direct addresses only when heard
                // within 21,600,000 ms, which is 6 h. An unknown node gets a null relay and an
                // empty list.
                val e = peerAddrs[env.nodeId]
                val fresh = System.currentTimeMillis() - (peerAddrsAt[env.nodeId] ?: 0L) <= 21_600_000L
                val direct = if (fresh) e?.second ?: emptyList() else emptyList()
                FrameCodec.write(bi, AddrResponse(env.nodeId, e?.first, direct))
            }
            is PublicAlbumsRequest -> {
                val albums = PublicAlbumsGate.resolve(remote)
                    .map { it.withoutVideoBytes() }
                FrameCodec.write(bi, PublicAlbumsResponse(albums))
            }
            is PublicAlbumsHeadRequest -> {
                // The identity lambda leaves the bytes that headOnly keeps unchanged.
                val albums = PublicAlbumsGate.resolve(remote)
                    .map { it.headOnly { bytes -> bytes } }
                FrameCodec.write(bi, PublicAlbumsResponse(albums))
            }
            is TimelineRequest -> {
                // Example: have = {a} and the gate gives posts a and b, so b is sent without its
                // video bytes and album videos, along with the full id list [a, b] for the
                // requester to compare.
                val have = env.have.toSet()
                val posts = TimelineGate.resolve()
                val missing = posts.filterNot { it.publicUuid in have }
                    .map { it.copy(video = it.video?.copy(bytes = ByteArray(0)), album = it.album?.let { al -> al.withoutVideoBytes() }) }
                FrameCodec.write(bi, TimelineResponse(missing, posts.map { it.publicUuid }))
            }
            is TimelinePageRequest -> {
                val have = env.have.toSet()
                // Same filtering as above, for one page of posts before beforeTs, plus the flag
                // saying whether older posts remain.
                val (posts, more) = TimelineGate.resolvePage(env.beforeTs, env.limit)
                val missing = posts.filterNot { it.publicUuid in have }
                    .map { it.copy(video = it.video?.copy(bytes = ByteArray(0)), album = it.album?.let { al -> al.withoutVideoBytes() }) }
                FrameCodec.write(bi, TimelinePageResponse(missing, more))
            }
            is PrivateTimelinePageRequest -> {
                val (posts, more) = PrivateTimelineGate.resolvePage(remote, env.beforeTs, env.limit)
                println("p2p: private page pro ${remote.take(10)} -> ${posts.size} postů")
                val slim = posts.map { p -> p.copy(album = p.album?.let { al -> al.withoutVideoBytes() }) }
                FrameCodec.write(bi, PrivateTimelinePageResponse(slim, more))
            }
            is AlbumPhotoRequest -> {
                val b = AlbumPhotoGate.resolve(remote, env.albumId, env.photoId) ?: ByteArray(0)
                FrameCodec.write(bi, AlbumPhotoResponse(env.albumId, env.photoId, b))
            }
            is CloneRequest -> {
                // A disabled CloneGate and a failed zip both send an empty array, so the requester
                // sees no data in either case.
                val zip = if (CloneGate.enabled) try {
                    val out = ByteArrayOutputStream()
                    zipAppData(out, { }, includeFile = includeAll)
                    out.toByteArray()
                } catch (t: Throwable) { ByteArray(0) } else ByteArray(0)
                FrameCodec.write(bi, CloneResponse(zip))
            }
            is TakeoverClaim -> {
                // Without a claimed handler the claim is answered with false.
                val ok = TakeoverGate.claimed?.invoke(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind)) ?: false
                println("p2p: claim od ${remote.take(10)} — zamčeno=$ok")
                FrameCodec.write(bi, TakeoverAck(ok))
            }
            is TakeoverRequest -> {
                val handler = TakeoverGate.handle
                val linked = TakeoverGate.isLinked?.invoke(remote) == true
                // Each line is split at its last '|': "abc|12|500" gives uuid "abc|12" and
                // timestamp 500. Lines with a blank uuid or a non-numeric timestamp are dropped.
                val sinceMap = env.since.mapNotNull { line ->
                    val uuid = line.substringBeforeLast("|")
                    val ts = line.substringAfterLast("|").toLongOrNull()
                    if (uuid.isNotBlank() && ts != null) uuid to ts else null
                }.toMap()
                // The sync-only path serves linked devices alone and never asks the user; every
                // exit writes exactly one response or a frame sequence followed by an ack read.
                if (env.syncOnly) {
                    if (!linked) { FrameCodec.write(bi, TakeoverResponse(TakeoverMode.DENIED, null, true)); return }
                    // When both sides report a profile hash and they differ, there is news without
                    // consulting syncHasNews.
                    val adalSeHod = env.profileHash != null &&
                        TakeoverGate.myProfileHash?.invoke().let { it != null && it != env.profileHash }
                    val parsedIds = parseMessageIds(env.msgIds)
                    val midParsed = if (env.msgIds.isNotEmpty()) parsedIds else null
                    // An error while comparing counts as news, so data is sent rather than
                    // skipped.
                    val news = if (adalSeHod) true else try {
                        syncHasNews(env.have.toSet(), sinceMap, midParsed, env.stateHash)
                    } catch (_: Throwable) { true }
                    // No news is answered with CLONE and null bytes, which pullProfileSyncRound
                    // reads as NOTHING_NEW.
                    if (!news) { FrameCodec.write(bi, TakeoverResponse(TakeoverMode.CLONE, null, true)); return }
                    val zip = try {
                        val haveSet = env.have.toSet()
                        val out = ByteArrayOutputStream()
                        // Only shared entries are zipped, skipping media the requester has;
                        // messages are picked either by the message-id set or by the
                        // per-conversation cursors, never both, and the zip is limited to 16 ×
                        // 1024 × 1024 = 16,777,216 disk bytes.
                        zipAppData(out, { }, includeFile = includeShared, skipExisting = haveSet, messagesSince = if (midParsed != null) emptyMap() else sinceMap, onlyMsgIds = midParsed?.let { missingMessagesFor(it) }, maxDiskBytes = 16 * 1024 * 1024L, storedZip = env.storedZip)
                        out.toByteArray()
                    } catch (_: Throwable) { null }
                    if (zip == null || zip.isEmpty()) { FrameCodec.write(bi, TakeoverResponse(TakeoverMode.CLONE, null, true)); return }
                    // Example: a 20 MiB zip goes out as frames of 8, 8 and 4 MiB, only the third
                    // marked last, each carrying the full size as total.
                    val size = 8 * 1024 * 1024
                    var off0 = 0
                    while (off0 < zip.size) {
                        val end = minOf(off0 + size, zip.size)
                        FrameCodec.write(bi, takeoverChunk(env.binFrames, TakeoverMode.CLONE, zip.copyOfRange(off0, end), end >= zip.size, zip.size.toLong()))
                        off0 = end
                    }
                    // Waits up to 300,000 ms, 5 minutes, for the ack; its result is only logged.
                    val ack = try { withTimeout(300_000L) { FrameCodec.read(bi) } } catch (_: Throwable) { null }
                    val okAck = (ack as? TakeoverAck)?.ok ?: false
                    println("p2p: sync ${zip.size} B na ${remote.take(10)} — doručeno=$okAck")
                    return
                }
                // A linked device gets TRANSFER without asking, a missing handler means DENIED,
                // and a handler that throws also gives DENIED.
                val mode: TakeoverMode = when {
                    linked -> { println("p2p: přepnutí na spárované zařízení ${remote.take(10)} — přenos bez dotazu"); TakeoverMode.TRANSFER }
                    handler == null -> TakeoverMode.DENIED
                    else -> try {
                        handler(TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer))
                    } catch (_: Throwable) { TakeoverMode.DENIED }
                }
                if (mode == TakeoverMode.TRANSFER && linked && env.profileHash != null) {
                    // A different profile hash, or any error in the comparison, means there is
                    // something to send, so the data path below runs.
                    val noNews = if (TakeoverGate.myProfileHash?.invoke() != env.profileHash) false else try {
                        val parsedIds = parseMessageIds(env.msgIds)
                        !syncHasNews(env.have.toSet(), sinceMap, if (env.msgIds.isNotEmpty()) parsedIds else null, env.stateHash)
                    } catch (_: Throwable) { false }
                    if (noNews) {
                        // Spárované zařízení se stejným profilem a bez novinek: přepnutí bez přenosu dat.
                        FrameCodec.write(bi, TakeoverResponse(mode, null, true))
                        // The no-data switch is confirmed to the app only after the peer
                        // acknowledges it with ok.
                        val ack = try { withTimeout(300_000L) { FrameCodec.read(bi) } } catch (_: Throwable) { null }
                        val okAck = (ack as? TakeoverAck)?.ok ?: false
                        println("p2p: okamžité přepnutí na ${remote.take(10)} (bez dat) — potvrzeno=$okAck")
                        if (!okAck) return
                        TakeoverGate.confirmed?.invoke(
                            TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer), mode)
                        return
                    }
                }
                val ask = TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer)
                // A denial is a single response frame with no data and nothing more on the stream.
                if (mode == TakeoverMode.DENIED) { FrameCodec.write(bi, TakeoverResponse(mode, null, true)); return }

                // The backup result is only logged; the transfer goes on even if it failed.
                val backup = TakeoverGate.backupBeforeTransfer
                if (backup != null) {
                    val ok = try { backup() } catch (_: Throwable) { false }
                    println("p2p: takeover — záloha před přenosem ${if (ok) "zapsána" else "SELHALA"}")
                }

                // Producent zipuje data na pozadí do roury, tady se čtou a posílají po rámcích 8 MB.
                val output = PipedInputStream(8 * 1024 * 1024)
                val pipeOut = PipedOutputStream(output)
                val estimate = AtomicLong(0L)
                val prodErr = AtomicReference<Throwable?>(null)
                val producer = scope.launch(Dispatchers.IO) {
                    try {
                        pipeOut.use { out ->
                            zipAppData(out, { }, includeFile = includeAll, storedZip = env.storedZip, onTotal = { estimate.set(it) })
                        }
                    } catch (t: Throwable) {
                        prodErr.set(t)
                    }
                }
                var off = 0L; var frames = 0; var ok = true
                try {
                    val size = 8 * 1024 * 1024
                    val buf = ByteArray(size)
                    while (true) {
                        var n = 0
                        // Reads until the buffer holds 8 MiB or the pipe ends, since a single read
                        // may return less than asked for.
                        while (n < size) {
                            val got = output.read(buf, n, size - n)
                            if (got < 0) break
                            n += got
                        }
                        // Example: a 12 MiB zip gives an 8 MiB frame with last false, then a 4 MiB
                        // frame with last true; a zip of exactly 16 MiB ends with an empty frame
                        // marked last.
                        val last = n < size  // EOF nastal v polovině čtení → toto je poslední (třeba neúplný) rámec
                        if (n == 0 && frames > 0 && !last) continue
                        // The total is the producer's estimate once onTotal has reported it, and
                        // never less than the bytes already sent plus this frame.
                        val tot = maxOf(estimate.get(), off + n)
                        FrameCodec.write(bi, takeoverChunk(env.binFrames, mode, buf.copyOf(n), last, tot))
                        frames++; off += n
                        // Progress covers 0.5 to 1.0: with tot 16 MiB and off 8 MiB the value is
                        // 0.5 + 0.5 × 0.5 = 0.75.
                        TakeoverGate.progress?.invoke(.5f + .5f * (off.toFloat() / maxOf(tot, 1L)))
                        if (last) break
                    }
                    // Joining first and then rethrowing the producer's error makes a failed zip
                    // count as a failed transfer even when frames were already sent.
                    producer.join()
                    prodErr.get()?.let { throw it }
                } catch (t: Throwable) {
                    println("p2p: takeover — přenos dat selhal: $t")
                    runCatching { producer.cancel() }
                    TakeoverGate.failed?.invoke(ask, t)
                    ok = false
                }
                // Closing the reading end also ends a producer that is still blocked writing into
                // the pipe.
                runCatching { output.close() }
                println("p2p: takeover od ${remote.take(10)} -> $mode ($off B, $frames rámců, odesláno=$ok)")
                if (!ok) return
                // Only an ok ack within 5 minutes makes the takeover confirmed to the app.
                val ack = try { withTimeout(300_000L) { FrameCodec.read(bi) } } catch (_: Throwable) { null }
                val okAck = (ack as? TakeoverAck)?.ok ?: false
                println("p2p: takeover $off B na ${remote.take(10)} — doručeno=$okAck")
                if (okAck) TakeoverGate.confirmed?.invoke(
                    TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer), mode)
            }
            is Chat -> {
                // An outdated version drops the chat without an Ack.
                if (VersionGate.outdated) {
                    println("p2p: ZAHOZENO verzní bránou — chat ${env.msg.publicUuid.take(8)} od ${remote.take(10)}")
                    return
                }
                // Přeposílaný chat (autor není spojení) musí nést platný podpis autora.
                val relayed = env.msg.kind in MsgKinds.RELAYED_KINDS && env.msg.from != remote
                if (relayed && !verifyMsgSig(env.msg)) {
                    SecurityMonitor.report(SecurityMonitor.Kind.CHAT_FROM_MISMATCH,
                        "přeposláno bez platného podpisu: ${env.msg.from.take(10)} přes ${remote.take(10)}, kind=${env.msg.kind}")
                    println("p2p: ZAHOZENO bez podpisu — chat ${env.msg.publicUuid.take(8)} kind=${env.msg.kind} od ${remote.take(10)}")
                    return
                }
                if (!relayed && env.msg.from != remote) {
                    // Přímý chat, ale odesilatel nesedí s identitou spojení → neshoda.
                    SecurityMonitor.report(SecurityMonitor.Kind.CHAT_FROM_MISMATCH,
                        "tvrdí ${env.msg.from.take(10)}, skutečně ${remote.take(10)}, kind=${env.msg.kind}")
                    println("p2p: ZAHOZENO neshoda identity — chat ${env.msg.publicUuid.take(8)} tvrdí ${env.msg.from.take(10)}, spojení ${remote.take(10)}")
                    return
                }
                // The Ack goes out before the event is emitted, and a failed write is ignored, so
                // the message is still passed on.
                try { FrameCodec.write(bi, Ack(env.msg.publicUuid)) } catch (_: Throwable) {}
                // Suspends when the event buffer is full and a collector is lagging.
                _events.emit(PeerEvent.Chat(remote, env.msg))
                println("p2p: chat ${env.msg.publicUuid.take(8)} kind=${env.msg.kind} zařazen do fronty od ${remote.take(10)}")
            }
            is MediaPartRequest -> {
                // Without a read handler or with no bytes for this part, nothing is written and
                // the requester gets no frame.
                val b = PartServeGate.read?.invoke(env.tid, env.seq) ?: return
                // Zero is sent as the total when the gate cannot tell it.
                val total = PartServeGate.total?.invoke(env.tid) ?: 0
                try { FrameCodec.write(bi, MediaPart(env.tid, env.seq, total, b)) } catch (_: Throwable) {}
            }
            is MediaPart -> {
                if (VersionGate.outdated) return
                // The ack is written before the part is emitted, and a failed write does not stop
                // the event.
                try { FrameCodec.write(bi, MediaPartAck(env.tid, env.seq)) } catch (_: Throwable) {}
                _events.emit(PeerEvent.MediaPart(remote, env.tid, env.seq, env.total, env.bytes))
            }
            is Hello -> {
                // Hello musí nést stejnou identitu, jakou má spojení; jinak zahoď.
                if (env.me.nodeId != remote) {
                    SecurityMonitor.report(SecurityMonitor.Kind.HELLO_ID_MISMATCH,
                        "tvrdí ${env.me.nodeId.take(10)}, skutečně ${remote.take(10)}")
                    return
                }
                _events.emit(PeerEvent.Hello(env.me))
            }
            // Signály hovoru předej aplikaci.
            is CallOffer, is CallAnswer, is CallAccept, is CallIceCandidate, is CallEnd -> {
                _events.emit(PeerEvent.CallSignal(remote, env))
            }
            else -> Unit
        }
    }

    /** Poslední známé adresy peerů: nodeId → (relay, přímé adresy) */
    private val peerAddrs = ConcurrentHashMap<String, Pair<String?, List<String>>>()
    /** Kdy byly adresy naposledy slyšené (ms) — detekce zastaralosti */
    private val peerAddrsAt = ConcurrentHashMap<String, Long>()
    // Insertion order for savePeerAddrs; the same node may appear more than once here.
    private val peerAddrOrder = ConcurrentLinkedQueue<String>()

    // Lines with fewer than three fields, a blank node, or neither relay nor addresses are
    // skipped; a read error leaves whatever was loaded so far.
    private fun loadPeerAddrs() {
        if (!peerAddrFile.exists()) return
        try {
            peerAddrFile.readLines().forEach { line ->
                val parts = line.split("|")
                if (parts.size >= 3) {
                    val node = parts[0].trim()
                    if (node.isEmpty()) return@forEach
                    val relay = parts[1].takeIf { it.isNotBlank() }
                    val addrs = parts[2].split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    if (relay != null || addrs.isNotEmpty()) {
                        peerAddrs[node] = relay to addrs
                        peerAddrOrder.add(node)
                    }
                }
            }
            println("p2p: adresy peerů z cache: ${peerAddrs.size}")
        } catch (_: Throwable) {}
    }

    private fun savePeerAddrs() {
        try {
            // distinct keeps each node's first position in the queue, and takeLast(300) keeps the
            // 300 last of those; nodes whose entry was removed from peerAddrs are dropped by
            // mapNotNull.
            val entries = peerAddrOrder.distinct().takeLast(300)
                .mapNotNull { node ->
                    peerAddrs[node]?.let { (r, a) ->
                        "$node|${r ?: ""}|${a.joinToString(",")}"
                    }
                }
            peerAddrFile.parentFile?.mkdirs()
            // The file is rewritten whole each time, and any error is swallowed.
            peerAddrFile.writeText(entries.joinToString("\n"))
        } catch (_: Throwable) {}
    }

    // Addresses come from the live endpoint; any error gives a null relay and an empty list.
    override fun myAddresses(): Pair<String?, List<String>> = try {
        val addr = endpoint.addr()
        val mine = addr.relayUrl() to addr.directAddresses()
        if (mine != lastLoggedAddrs) {
            lastLoggedAddrs = mine
            val v6 = mine.second.count { it.startsWith("[") || it.count { c -> c == ':' } > 1 }
            println("p2p: moje adresy relay=${mine.first ?: "žádný"} přímých=${mine.second.size} (ipv6=$v6): ${mine.second.joinToString(" ")}")
        }
        mine
    } catch (_: Throwable) { null to emptyList() }

    override fun knownAddresses(node: String): Pair<String?, List<String>>? = peerAddrs[node]

    override suspend fun askForAddresses(via: String, node: String): Boolean {
        // Asking a peer about itself, or about this node, is refused; any error from the link or
        // the exchange gives false.
        if (node == via || node == myNodeIdOrEmpty()) return false
        return try {
            withLink(via) { bi -> askForAddresses(node, via, bi) }
        } catch (_: Throwable) { false }
    }

    override fun rememberAddresses(node: String, relay: String?, addrs: List<String>) {
        // Blank ids, this node and entries with neither relay nor addresses are ignored.
        if (node.isBlank() || node == myNodeIdOrEmpty()) return
        if (relay == null && addrs.isEmpty()) return
        val known = peerAddrs.put(node, relay to addrs)
        peerAddrsAt[node] = System.currentTimeMillis()
        peerAddrOrder.add(node)
        // The timestamp is refreshed on every call, but the file is rewritten only when the pair
        // differs; Pair and List compare by content.
        if (known != (relay to addrs)) savePeerAddrs()
    }

    private fun myNodeIdOrEmpty(): String = if (::_id.isInitialized) _id else ""

    /** Adresy z cache, pokud nejsou zastaralé (>24h) — jinak holé nodeId. */
    private fun addrFor(node: String): EndpointAddr {
        // Throws when node does not parse as an EndpointId, before any cache lookup.
        val target = EndpointId.fromString(node.trim())
        val hint = peerAddrs[node] ?: return EndpointAddr(target, null, emptyList())
        val age = System.currentTimeMillis() - (peerAddrsAt[node] ?: 0L)
        val ttl = 24 * 3600_000L
        // 24 × 3,600,000 ms = 86,400,000 ms. Older entries are removed from the cache and the
        // file, and only the bare id is returned, leaving the route to discovery.
        if (age > ttl) {
            println("p2p: ${node.take(10)} adresy zastaralé (${age / 1000}s), mažu z cache")
            peerAddrs.remove(node); peerAddrsAt.remove(node); savePeerAddrs()
            return EndpointAddr(target, null, emptyList())
        }
        // Po 6h držet jen relay
        val direct = if (age > 6 * 3600_000L) emptyList() else hint.second
        // Example: an entry heard 7 hours ago yields its relay with no direct addresses; one heard
        // 2 hours ago yields both.
        return EndpointAddr(target, hint.first, direct)
    }


    // The connection is not pooled; the caller owns it and must close it, as pullProfileSyncRound,
    // requestTakeover and openCallSignal do.
    private suspend fun openBiTo(node: String): Pair<Connection, BiStream> {
        val conn = connectTo(node)
        val bi = openBiOrClose(conn)
        return Pair(conn, bi)
    }

    // Opens a stream on [conn]; if that fails, the connection is closed before rethrowing.
    private suspend fun openBiOrClose(conn: Connection): BiStream =
        try { conn.openBi() } catch (e: Throwable) { runCatching { conn.close() }; throw e }

    // At most one live link per node; its connection is closed whenever it is replaced, fails or
    // idles out.
    private val links = ConcurrentHashMap<String, PeerLink>()   // node → živý stream
    // Created on demand and never removed, so each node keeps the same mutex for as long as the
    // engine lives.
    private val linkLocks = ConcurrentHashMap<String, Mutex>()  // node → zámek

    // Kontextový prvek: zda blok běží nad převzatým linkem a RTT jeho cesty.
    internal class ReusedLink(val reused: Boolean, val rttMs: Long = 0) :
        AbstractCoroutineContextElement(Key) {
        companion object Key : CoroutineContext.Key<ReusedLink>
    }

    // Spustí blok nad streamem k [node]: vezme živý link z poolu, nebo otevře nový.
    // Selže-li blok nad převzatým linkem, link zahodí a zkusí nejvýše dvakrát
    // čerstvé spojení.
    private suspend fun <T> withLink(
        node: String,
        block: suspend (BiStream) -> T,
    ): T =
        withContext(Dispatchers.IO) {
            // One lock per node: requests to the same peer share the stream one at a time, while
            // different peers proceed in parallel.
            val lock = linkLocks.getOrPut(node) { Mutex() }
            lock.withLock {
                var reused = true
                val link =
                    links[node]?.takeIf { l ->
                        // Převzatý link musí mít živé spojení.
                        runCatching { l.conn.closeReason() == null }.getOrDefault(false)
                    } ?: run {
                        reused = false
                        links.remove(node)?.let { runCatching { it.conn.close() } }
                        val c = connectTo(node)
                        val b = openBiOrClose(c)
                        PeerLink(c, b, System.currentTimeMillis()).also { links[node] = it }
                    }
                try {
                    // The block runs with the reused flag and the minimum path RTT in its context.
                    val result =
                        withContext(
                            ReusedLink(reused, pathRttOf(link.conn)),
                        ) { block(link.bi) }
                    link.lastUsed = System.currentTimeMillis()
                    result
                } catch (e: Throwable) {
                    // Selhání na lince: zahodit ji a u převzatého linku zkusit čerstvé spojení.
                    links.remove(node)
                    runCatching { link.conn.close() }
                    // A fresh connection that fails is not retried; only a failure on a pooled
                    // link leads to new attempts.
                    if (!reused) throw e // čerstvé spojení nepomohlo
                    var last = e
                    // Zkusit nový link, max 2x.
                    for (retry in 0 until 2) {
                        // Starý stream je mrtvý: zkusíme nový.
                        println("p2p: proud na ${node.take(10)} byl mrtvý ($last) — zkouším čerstvé spojení (${retry + 1}/2)")
                        val c = connectTo(node)
                        val b = openBiOrClose(c)
                        val fresh = PeerLink(c, b, System.currentTimeMillis())
                        links[node] = fresh
                        try {
                            val result =
                                withContext(ReusedLink(false)) {
                                    block(fresh.bi)
                                }
                            fresh.lastUsed = System.currentTimeMillis()
                            return@withLock result
                        } catch (e2: Throwable) {
                            // Ani čerstvý link neprošel: zahodit ho a zkusit znovu.
                            links.remove(node)
                            runCatching { fresh.conn.close() }
                            last = e2
                        }
                    }
                    throw last
                }
            }
        }

    /** Kolik po sobě jdoucích selhání ke kterému uzlu. */
    private val outboundFailures = ConcurrentHashMap<String, Int>()

    // The lowest RTT over all paths, or 0 when there are no paths or the query throws.
    private fun pathRttOf(conn: Connection): Long = runCatching {
        conn.paths().minOfOrNull { it.rttMs.toLong() } ?: 0L
    }.getOrDefault(0L)

    // U linku z cache se čeká nejvýš 4 s, jinak plný timeout.
    private suspend fun reusedProbeTimeout(full: Long): Long =
        if (coroutineContext[ReusedLink]?.reused == true) minOf(full, 4000L) else full

    private fun dropLinks(all: Boolean = false) {
        val now = System.currentTimeMillis()
        // removeAll on the entry view removes from the map itself, and dropLink closes each
        // connection it removes.
        links.entries.removeAll { dropLink(all, now, it) }
    }

    // Každých 30 s projde linky a zahodí ty zastaralé.
    private fun linkJanitor(): Job = scope.launch {
        while (isActive) {
            delay(30_000L)
            dropLinks()
        }
    }

    // Success clears the peer's failure count; a failure is counted, which may trigger a rebind,
    // and then rethrown.
    private suspend fun connectTo(node: String): Connection =
        runCatching { connectToOnce(node) }
            .onSuccess {
                outboundFailures.remove(node)
                logPaths("→ ${node.take(10)}", it)
            }
            .onFailure { noteConnectFailure(node) }
            .getOrThrow()

    internal fun logPaths(label: String, conn: Connection) {
        runCatching {
            val paths = conn.paths().joinToString(" | ") { "${it.rttMs} ms" }
            println("p2p: cesta $label: $paths")
        }
    }

    // Tries the learned address first, then relay only, then discovery by the bare id; each return
    // inside runCatching leaves the method at once on success.
    private suspend fun connectToOnce(node: String): Connection {
        val hint = addrFor(node)
        val hintRelay = hint.relayUrl()
        val hintDirect = hint.directAddresses()
        // Bez naučené adresy (žádný relay ani přímé adresy) jen jeden pokus.
        if (hintRelay == null && hintDirect.isEmpty()) return endpoint.connect(hint, Alpn.APP_ALPN)

        val eid = EndpointId.fromString(node.trim())
        // 1) Nejdřív naučená adresa z adresáře.
        runCatching { return endpoint.connect(hint, Alpn.APP_ALPN) }.onFailure { e ->
            val ageS = (System.currentTimeMillis() - (peerAddrsAt[node] ?: 0L)) / 1000
            println("p2p: ${node.take(10)} přes naučenou adresu nešel ($e) — relay=${hintRelay ?: "žádný"}, přímých=${hintDirect.size}, stáří=${ageS}s")
        }
        // 2) Bez relaye, nebo když už první pokus šel jen přes relay, zbývá discovery.
        if (hintRelay == null || hintDirect.isEmpty()) {
            println("p2p: ${node.take(10)} zkouším discovery")
            return endpoint.connect(EndpointAddr(eid, null, emptyList()), Alpn.APP_ALPN)
        }
        // 3) Přímé adresy nefungují — zapamatuj si jen relay a zkus spojení přes něj.
        peerAddrs[node] = Pair(hintRelay, emptyList()); savePeerAddrs()
        runCatching { return endpoint.connect(EndpointAddr(eid, hintRelay, emptyList()), Alpn.APP_ALPN) }.onFailure { e ->
            println("p2p: ${node.take(10)} ani jen přes relay nešel ($e), zkouším discovery")
        }
        return endpoint.connect(EndpointAddr(eid, null, emptyList()), Alpn.APP_ALPN)
    }

    // Each fetch below runs one request-response exchange on the pooled stream; where the exchange
    // may yield null, a fixed empty value is returned instead.
    override suspend fun fetchPublicAlbums(node: String): List<Album> = withLink(node) { s ->
        fetchPublicAlbums(s)
    }

    override suspend fun fetchPublicAlbumsHead(node: String): List<Album> = withLink(node) { s ->
        fetchPublicAlbumsHead(s) ?: emptyList()
    }

    override suspend fun fetchTimeline(node: String, have: List<String>): Pair<List<ChatMsg>, List<String>> = withLink(node) { s ->
        fetchTimeline(s, have) ?: (emptyList<ChatMsg>() to emptyList())
    }

    override suspend fun fetchTimelinePage(node: String, beforeTs: Long, limit: Int, have: List<String>): Pair<List<ChatMsg>, Boolean> = withLink(node) { s ->
        fetchTimelinePage(s, beforeTs, limit, have) ?: (emptyList<ChatMsg>() to false)
    }

    override suspend fun fetchPrivateTimelinePage(node: String, beforeTs: Long, limit: Int): Pair<List<ChatMsg>, Boolean> = withLink(node) { s ->
        fetchPrivateTimelinePage(s, beforeTs, limit) ?: (emptyList<ChatMsg>() to false)
    }

    override suspend fun fetchAlbumPhoto(node: String, albumId: String, photoId: String): ByteArray? = withLink(node) { s ->
        fetchAlbumPhoto(s, albumId, photoId)
    }

    override suspend fun fetchProfile(node: String): Profile? = withLink(node) { s ->
        fetchProfile(s)
    }

    // Nejdřív jen lehká hlava profilu; když selže nebo nic nevrátí, stáhne se celý profil.
    override suspend fun fetchProfileHead(node: String): Profile? {
        val head = runCatching {
            withLink(node) { s -> fetchProfileHead(s) }
        }.getOrNull()
        return head ?: fetchProfile(node)
    }

    override suspend fun fetchPhoto(node: String, photoId: String): ByteArray? = withLink(node) { s ->
        fetchPhoto(s, photoId)
    }

    override suspend fun fetchVideo(node: String, videoId: String): ByteArray? = withLink(node) { fetchVideo(it, videoId) }

    override suspend fun fetchAlbumVideo(node: String, albumId: String, videoId: String): ByteArray? = withLink(node) { fetchAlbumVideo(it, albumId, videoId) }

    /**
     * Takes only the node; the clone request carries no further arguments.
     */
    override suspend fun fetchClone(node: String): ByteArray? = withLink(node) { fetchClone(it) }

    /** Při jakékoli chybě spojení nebo odpovědi vrátí false. */
    override suspend fun claimActivity(node: String, deviceName: String, deviceKind: String?): Boolean =
        try { withLink(node) { claimTakeover(it, deviceName, deviceKind) } }
        catch (e: Exception) { println("p2p: claim na ${node.take(10)} selhal: $e"); false }

    /** Vrátí true, jen když kolo synchronizace skončilo uložením (SyncRound.STORED). */
    override suspend fun pullProfileSync(node: String, deviceName: String, deviceKind: String?, appVer: String?, profileHash: String?, onData: suspend (ByteArray) -> Boolean): Boolean =
        pullProfileSyncRound(node, deviceName, deviceKind, appVer, profileHash, onData) == SyncRound.STORED

    // Uses its own connection instead of the pool, because a sync round may stream many frames and
    // wait minutes for data; the connection is closed in finally in every outcome.
    override suspend fun pullProfileSyncRound(
        node: String,
        deviceName: String,
        deviceKind: String?,
        appVer: String?,
        profileHash: String?,
        onData: suspend (ByteArray) -> Boolean
    ): SyncRound {
        var conn: Connection? = null
        return try {
            val (c, bi) = openBiTo(node)
            conn = c
            // Each local manifest falls back to an empty list, or null for the state hash, so a
            // local read error still sends a valid request.
            val have = runCatching { localMediaManifest() }.getOrDefault(emptyList())
            val since = runCatching { localMessageCursor() }.getOrDefault(emptyList())
            val mids = runCatching { localMessageIds() }.getOrDefault(emptyList())
            val manifest = runCatching { syncStateHash() }.getOrNull()
            FrameCodec.write(
                bi,
                TakeoverRequest(
                    deviceName = deviceName,
                    deviceKind = deviceKind,
                    appVer = appVer,
                    have = have,
                    since = since,
                    syncOnly = true,
                    profileHash = profileHash,
                    msgIds = mids,
                    stateHash = manifest
                )
            )
            // The first frame may take up to 30 minutes while the other side builds the zip; a
            // closed stream or a frame that is not a takeover chunk gives FAILED.
            val first = withTimeout(1_800_000L) { FrameCodec.read(bi) }
                ?.let { it.asTakeoverChunk() }
                ?: return SyncRound.FAILED
            val firstBytes = first.bytes
            // DENIED for an unlinked device and a CLONE frame without bytes for no news both end
            // here as NOTHING_NEW.
            if (first.mode == TakeoverMode.DENIED || firstBytes == null) {
                return SyncRound.NOTHING_NEW
            }
            val acc = java.io.ByteArrayOutputStream()
            acc.write(firstBytes)
            var last = first.last
            while (!last) {
                // Each later frame must come within 2 minutes; a missing frame leaves last false
                // and the round fails below.
                val part = withTimeout(120_000L) { FrameCodec.read(bi) }
                    ?.let { e -> e.asTakeoverChunk() } ?: break
                part.bytes?.let { acc.write(it) }
                last = part.last
            }
            if (!last) return SyncRound.FAILED
            val payload = acc.toByteArray()
            // An exception from onData counts as not stored; the ack still tells the sender the
            // result.
            val stored = runCatching { onData(payload) }.getOrDefault(false)
            // Potvrdíme protistraně, zda se data uložila.
            runCatching { FrameCodec.write(bi, TakeoverAck(stored)) }
            println("p2p: sync z ${node.take(10)} — ${payload.size} B, uloženo=$stored")
            if (stored) SyncRound.STORED else SyncRound.FAILED
        } catch (e: Exception) {
            println("p2p: sync z ${node.take(10)} selhal: $e")
            SyncRound.FAILED
        } finally {
            // Spojení se zavírá vždy, i po chybě.
            runCatching { conn?.close() }
        }
    }

    // Returns null on any failure or incomplete transfer, DENIED with null data, the mode with the
    // data once onData stored it, or TRANSFER with an empty array when both sides were already in
    // sync.
    override suspend fun requestTakeover(node: String, deviceName: String, deviceKind: String?, appVer: String?, incremental: Boolean, onData: suspend (ByteArray) -> Boolean): Pair<TakeoverMode, ByteArray?>? {
        var conn: Connection? = null
        return try {
            val (c, bi) = openBiTo(node).also { conn = it.first }
            // Without incremental, the manifests, cursors, ids and hashes stay empty or null, so
            // the other side treats the request as having nothing and sends everything.
            val have = if (incremental) runCatching { localMediaManifest() }.getOrDefault(emptyList()) else emptyList()
            val since = if (incremental) runCatching { localMessageCursor() }.getOrDefault(emptyList()) else emptyList()
            val msgIds = if (incremental) runCatching { localMessageIds() }.getOrDefault(emptyList()) else emptyList()
            val ph = if (incremental) TakeoverGate.myProfileHash?.invoke()
                     else null
            val stateHash = if (incremental) runCatching { syncStateHash() }.getOrNull() else null
            FrameCodec.write(bi, TakeoverRequest(deviceName, deviceKind, appVer, have, since,
                profileHash = ph, msgIds = msgIds, stateHash = stateHash))
            val first = withTimeout(30 * 60_000L) { FrameCodec.read(bi) }?.asTakeoverChunk()
                ?: return null
            TakeoverGate.modeChosen?.invoke(first.mode)
            if (first.mode == TakeoverMode.DENIED) return first.mode to null
            val firstBytes = first.bytes
            if (firstBytes != null) {
                // chunky se skládají do bufferu, dokud nepřijde poslední
                val all = ByteArrayOutputStream()
                all.write(firstBytes)
                var last = first.last
                // Progress is the fraction of the announced total: 8 MiB received of 24 MiB gives
                // 0.333; with no total it stays at 0.
                val total = if (first.total > 0) first.total else 0L
                TakeoverGate.progress?.invoke(if (total > 0) all.size().toFloat() / total else 0f)
                while (!last) {
                    val ch = withTimeout(CHUNK_TIMEOUT_MS) { FrameCodec.read(bi) }?.asTakeoverChunk() ?: break
                    ch.bytes?.let { all.write(it) }
                    last = ch.last
                    if (total > 0) TakeoverGate.progress?.invoke(all.size().toFloat() / total)
                }
                val data = all.toByteArray()
                println("p2p: takeover z ${node.take(10)} — přijato ${data.size} B, kompletní=$last")
                if (!last) return null
                val stored = runCatching { onData(data) }.getOrDefault(false)   // onData rozhodne o přijetí
                runCatching { FrameCodec.write(bi, TakeoverAck(ok = stored)) }   // výsledek uložení odepiš peerovi
                return (if (stored) first.mode to data else null)
            }
            // první rámec bez dat → není co přenášet
            if (first.mode != TakeoverMode.TRANSFER) return null
            // The empty switch is acknowledged with ok, which lets the sender confirm it on its
            // side.
            runCatching { FrameCodec.write(bi, TakeoverAck(ok = true)) }
            println("p2p: přepnutí z ${node.take(10)} bez dat — už jsme synchronní")
            first.mode to ByteArray(0)
        } catch (e: Exception) {
            println("p2p: takeover na ${node.take(10)} selhal: $e"); null
        } finally {
            runCatching { conn?.close() }
        }
    }

    // Inbound media connections not yet claimed, keyed by the remote node.
    internal val inboundMediaTunnels = MutableStateFlow<Map<String, Connection>>(emptyMap())

    override suspend fun requestMediaPart(to: String, tid: String, seq: Int): Boolean =
        try {
            // The outcome of exchangeMediaPart is not inspected; only an exception makes the
            // result false.
            withLink(to) { link -> exchangeMediaPart(link, tid, seq, to) }
            true
        } catch (e: Throwable) {
            println("p2p: part request $tid/$seq -> ${to.take(10)} failed: $e")
            false
        }

    override suspend fun sendMediaPart(to: String, tid: String, seq: Int, total: Int, bytes: ByteArray): Boolean =
        try {
            withLink(to) { link -> MediaPartSender(tid, seq, total, bytes)(link) }
            true
        } catch (e: Throwable) {
            println("p2p: media part $tid/$seq -> ${to.take(10)} failed: $e")
            false
        }

    // Signing happens after album video bytes are removed, so the signature covers the frame as
    // sent; exceptions are logged and rethrown to the caller.
    override suspend fun sendChat(to: String, msg: ChatMsg, onSent: (() -> Unit)?) {
        // Video bytes travel separately as media parts, never inside the chat frame.
        val wire = signMsg(msg.copy(album = msg.album?.withoutVideoBytes()))
        // The destination passed to withLink is ChatPeer.node(to), not to itself.
        val dest = ChatPeer.node(to)
        try {
            withLink(dest) { link ->
                // onSent runs only after the frame is written, so a failed write never reports the
                // message as sent.
                sendChatOn(link, wire, onSent, msg, to)
            }
        } catch (e: Exception) {
            println("p2p: sendChat to ${dest.take(10)} failed: $e")
            throw e
        }
    }

    // A separate connection on the media ALPN, not pooled and not counted in outbound failures;
    // failure gives null.
    override suspend fun openMediaTunnel(to: String): MediaTunnel? =
        try {
            val conn = endpoint.connect(addrFor(to), Alpn.MEDIA_ALPN)
            IrohMediaTunnel(conn)
        } catch (e: Throwable) {
            println("p2p: media tunnel to ${to.take(10)} failed: $e")
            null
        }

    override suspend fun awaitMediaTunnel(from: String, timeoutMs: Long): MediaTunnel? =
        runCatching {
            // The timeout is caught by runCatching, so a peer that never connects gives null
            // instead of an exception.
            withTimeout(timeoutMs) {
                inboundMediaTunnels
                    .first { it.containsKey(from) }
                    .let { map -> map.getValue(from).also { c -> inboundMediaTunnels.update { m -> if (m[from] === c) m - from else m } } }
                    .let { conn -> IrohMediaTunnel(conn) }
            }
        }.getOrNull()

    // The channel owns the connection from openBiTo; the caller must close it to release it.
    override suspend fun openCallSignal(to: String): CallSignalChannel {
        val (conn, bi) = openBiTo(to)
        return CallSignalChannelImpl(bi, conn)
    }

    override suspend fun close() {
        // The endpoint is closed first; cancelling the scope then stops the accept loop, the
        // janitor and any zip producer still running.
        runCatching { endpoint.close() }
        scope.cancel()
        runCatching { acceptPool.shutdownNow() }
    }

    private class IrohMediaTunnel(private val conn: Connection) : MediaTunnel {
        override val maxDatagramSize: Int
            get() = conn.maxDatagramSize()?.toInt()?.coerceAtMost(65_527) ?: 1200

        override fun send(bytes: ByteArray) {
            // Oversized datagrams are dropped without error, and send errors are swallowed as
            // well.
            if (bytes.size > maxDatagramSize) return
            runCatching { conn.sendDatagram(bytes) }
        }

        /**
         * Any read error, including a closed connection, gives null.
         */
        override suspend fun receive(): ByteArray? =
            runCatching { conn.readDatagram() }.getOrNull()

        override suspend fun close() {
            runCatching { conn.close(0uL, "call ended".encodeToByteArray()) }
        }
    }

    // A missing or unusable key file leads to a new key written atomically as Base64, which
    // creates a new node id on this start.
    private fun loadOrCreateSecret(): SecretKey {
        val f = identityFile
        loadSecretOrQuarantine(f)?.let { return it }
        val key = SecretKey.generate()
        f.writeAtomic(Base64.getEncoder().encodeToString(key.toBytes()).toByteArray())
        return key
    }

    // The restore step runs first and a failure there is only logged, so loading still proceeds;
    // null means no usable key bytes remain.
    private fun loadSecretOrQuarantine(f: File): SecretKey? {
        val now = System.currentTimeMillis()
        runCatching { KeyFiles.restoreWronglyQuarantined(f, now) }
            .onFailure { println("p2p: obnova ${f.name} selhala: $it") }
        val bytes = KeyFiles.validBytesOrQuarantine(f, now) ?: return null
        return SecretKey.fromBytes(bytes)
    }

    // Both overrides call the default implementation from P2PEngine.
    override suspend fun sealFor(peer: String, plain: ByteArray): ByteArray =
        super.sealFor(peer, plain)

    override suspend fun unseal(sealed: ByteArray): ByteArray =
        super.unseal(sealed)

    // True when the link is to be dropped; its connection is closed in that case.
    private fun dropLink(all: Boolean, now: Long, entry: Map.Entry<*, PeerLink>): Boolean {
        val l = entry.value
        return (all || now - l.lastUsed > PEER_IDLE_MS).also {
            if (it) runCatching { l.conn.close() }
        }
    }

    // Durations are in milliseconds and sizes in bytes: TAKEOVER_CHUNK is 8 × 1024 × 1024 =
    // 8,388,608, SYNC_ROUND_BYTES twice that, DIRECT_ADDR_TTL_MS 6 hours and PEER_ADDR_TTL_MS 24
    // hours.
    private companion object {
        const val RECONNECT_ATTEMPTS = 2
        const val ENDPOINT_REBIND_AFTER_FAILURES = 15
        const val OUTBOUND_REBIND_AFTER = 3
        const val FRESH_PEER_MS = 300_000L
        const val REBIND_COOLDOWN_MS = 180_000L
        const val ACCEPT_IDLE_PAUSE_MS = 200L
        const val EVENT_BUFFER = 512
        const val INBOUND_IDLE_MS = 600_000L
        const val LINK_IDLE_MS = 90_000L
        const val LINK_JANITOR_PERIOD_MS = 30_000L
        const val ENDPOINT_SHUTDOWN_TIMEOUT_MS = 5_000L
        const val PEER_ADDR_CACHE_MAX = 300
        const val DIRECT_ADDR_TTL_MS = 21_600_000L
        const val PEER_ADDR_TTL_MS = 86_400_000L
        const val ACK_TIMEOUT_MS = 30_000L
        const val REUSED_PROBE_TIMEOUT_MS = 4_000L
        const val ALBUM_ACK_TIMEOUT_MS = 120_000L
        const val VIDEO_TIMEOUT_MS = 60_000L
        const val CLONE_TIMEOUT_MS = 120_000L
        const val TAKEOVER_TIMEOUT_MS = 1_800_000L
        const val TAKEOVER_CHUNK = 8_388_608
        const val SYNC_ROUND_BYTES = 16_777_216L
        const val TAKEOVER_CHUNK_TIMEOUT_MS = 120_000L
        const val CLAIM_TIMEOUT_MS = 20_000L
        const val TAKEOVER_ACK_TIMEOUT_MS = 300_000L
        private const val CHUNK_TIMEOUT_MS = 120_000L
        private const val PEER_IDLE_MS = 90_000L

        /**
         * Used for tip-locked profiles so the remote receives only blurred thumbnails.
         */
        private val blurReceived: (ByteArray) -> ByteArray? = { blurredThumb(it) }

        private val ignoreProgress: (Float) -> Unit = {}

        /**
         * Accepts every path, so clone and full takeover zips contain all app data.
         */
        private val includeAll: (String) -> Boolean = { true }

        // Skips entries that are kept on this device only.
        private val includeShared: (String) -> Boolean = { it !in SYNC_LOCAL_ONLY }

        /**
         * Formats one path as its remote address and RTT.
         */
        private val describePath: (PathSnapshot) -> CharSequence = { "${it.remoteAddr} rtt=${it.rttMs}ms" }
    }
}
