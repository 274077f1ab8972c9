package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointId
import computer.iroh.EndpointOptions
import computer.iroh.Preset
import computer.iroh.SecretKey
import computer.iroh.Signature
import computer.iroh.presetN0
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.quaveto.evritro.core.Alpn
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.appDataDir
import org.quaveto.evritro.core.deviceStableId
import org.quaveto.evritro.data.writeAtomic

class IrohP2PEngine(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val identityFile: File = File(appDataDir(), "identity.key"),
    private val profileKeyFile: File = File(identityFile.parentFile, "profile.key"),
) : P2PEngine {

    val isDebug = true

    // Výběr relé podle RelaySource: vlastní (EU) nebo n0.
    val p2pPreset: Preset by lazy {
        // Evaluated once, at first use, so the relay choice is fixed for the engine's lifetime.
        when (RelaySource.DEFAULT) {
            RelaySource.OWN -> euPreset()
            RelaySource.N0 -> presetN0()
        }
    }

    /**
     * Daemon threads, so accept workers never keep the process alive.
     */
    private val acceptPool: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "evritro-accept").apply { isDaemon = true }
    }
    private val acceptDispatcher: ExecutorCoroutineDispatcher = acceptPool.asCoroutineDispatcher()

    /**
     * Holds up to 512 undelivered events per slow collector; emissions with no collector are
     * dropped.
     */
    private val _events = MutableSharedFlow<PeerEvent>(extraBufferCapacity = EVENT_BUFFER)
    override val events: Flow<PeerEvent> = _events.asSharedFlow()

    private lateinit var endpoint: Endpoint
    private lateinit var _id: String
    private lateinit var provideProfile: () -> Profile
    private val secret by lazy { loadOrCreateSecret() }

    // Klíč zařízení odvozený z HW identifikátoru a cesty k souboru identity;
    // bez identifikátoru (nebo při chybě) je null.
    private val deviceSecret: SecretKey? by lazy {
        deviceStableId()?.let { hw ->
            runCatching {
                // The 32-byte SHA-256 digest is the key seed; changing the "v1" tag, the hardware
                // id or the identity file's location gives a different device key.
                val seed = MessageDigest.getInstance("SHA-256")
                    .digest("evritro-device-v1|$hw|${identityFile.absolutePath}".toByteArray())
                SecretKey.fromBytes(seed)
            }.getOrNull()
        }
    }

    private val inboundMediaTunnels = MutableStateFlow<Map<String, Connection>>(emptyMap())
    private val rebindLock = Mutex()

    private val peerAddrs = ConcurrentHashMap<String, Pair<String?, List<String>>>()
    private val peerAddrsAt = ConcurrentHashMap<String, Long>()
    private val peerAddrFile = File(identityFile.parentFile, "peer_addrs.txt")
    private val peerAddrOrder = ConcurrentLinkedQueue<String>()

    /**
     * Throws if read before start() has assigned _id.
     */
    override val myNodeId: String get() = _id

    /**
     * Created on first use and persisted, so later runs keep the same profile key.
     */
    private val profileSecret by lazy {
        // The parent directory must exist before the atomic write.
        profileKeyFile.parentFile?.mkdirs()
        loadSecretOrQuarantine(profileKeyFile) ?: SecretKey.generate().also {
            writeAtomic(profileKeyFile, Base64.getEncoder().encodeToString(it.toBytes()).toByteArray())
            println("p2p: založen klíč profilu ${it.public_().toString().take(10)}")
        }
    }

    private var lastRebindAt = 0L

    private val outboundFailures = ConcurrentHashMap<String, Int>()
    private var lastLoggedAddrs: Pair<String?, List<String>>? = null

    private class PeerLink(
        val conn: Connection,
        val bi: BiStream,
        var lastUsed: Long,
    )

    private val links = ConcurrentHashMap<String, PeerLink>()
    private val linkLocks = ConcurrentHashMap<String, Mutex>()

    private fun euPreset() = object : Preset {}

    override suspend fun start(myProfile: () -> Profile): String {
        // Úklid dočasných zipů z převzetí, které po pádu zůstaly ležet.
        runCatching {
            File(appDataDir(), "cache").listFiles { f ->
                f.name.startsWith("takeover-") && f.name.endsWith(".zip")
            }?.forEach { f -> if (f.delete()) println("p2p: smazán zbylý dočasný zip převzetí ${f.name}") }
        }
        // Set before anything can call it.
        provideProfile = myProfile
        // One endpoint serves both the app and media protocols.
        endpoint = Endpoint.bind(
            EndpointOptions(
                preset = p2pPreset,
                secretKey = secret.toBytes(),
                alpns = listOf(Alpn.APP_ALPN, Alpn.MEDIA_ALPN),
            )
        )
        // The node id is the public half of the same secret passed to bind, so it matches what
        // peers see.
        _id = secret.public_().toString()
        loadPeerAddrs()
        println("p2p: engine up, node=${_id.take(10)}")
        scope.launch { }
        linkJanitor()
        return _id
    }

    override val myDeviceId: String?
        get() = deviceSecret?.public_()?.toString()

    override fun profilePublicKey(): String? =
        runCatching { profileSecret.public_().toString() }.getOrNull()

    override fun signAsProfile(data: ByteArray): String? =
        runCatching { Base64.getEncoder().encodeToString(profileSecret.sign(data).toBytes()) }.getOrNull()

    override fun signAsNode(data: ByteArray): String? =
        runCatching { Base64.getEncoder().encodeToString(secret.sign(data).toBytes()) }.getOrNull()

    /**
     * Any failure, such as a malformed key or bad signature Base64, returns false instead of
     * throwing.
     */
    override fun verifyProfileSig(publicKey: String, data: ByteArray, sig: String): Boolean =
        runCatching {
            val id = EndpointId.fromString(publicKey.trim())
            id.verify(data, Signature.fromBytes(Base64.getDecoder().decode(sig)))
            true
        }.getOrDefault(false)

    private companion object {
        const val RECONNECT_ATTEMPTS = 2
        const val ENDPOINT_REBIND_AFTER_FAILURES = 15
        const val OUTBOUND_REBIND_AFTER = 3
        // 300,000 ms is 5 minutes.
        const val FRESH_PEER_MS = 300_000L
        // 180,000 ms is 3 minutes.
        const val REBIND_COOLDOWN_MS = 180_000L
        const val ACCEPT_IDLE_PAUSE_MS = 200L
        const val EVENT_BUFFER = 512
        const val INBOUND_IDLE_MS = 600_000L
        const val LINK_IDLE_MS = 90_000L
        const val LINK_JANITOR_PERIOD_MS = 30_000L
        const val ENDPOINT_SHUTDOWN_TIMEOUT_MS = 5_000L
        const val PEER_ADDR_CACHE_MAX = 300
        // 21,600,000 ms is 6 hours.
        const val DIRECT_ADDR_TTL_MS = 21_600_000L
        // 86,400,000 ms is 24 hours.
        const val PEER_ADDR_TTL_MS = 86_400_000L
        const val ACK_TIMEOUT_MS = 30_000L
        const val REUSED_PROBE_TIMEOUT_MS = 4_000L
        const val ALBUM_ACK_TIMEOUT_MS = 120_000L
        const val VIDEO_TIMEOUT_MS = 60_000L
        const val CLONE_TIMEOUT_MS = 120_000L
        // 1,800,000 ms is 30 minutes.
        const val TAKEOVER_TIMEOUT_MS = 1_800_000L
        // 8,388,608 bytes is 8 MiB.
        const val TAKEOVER_CHUNK = 8_388_608
        // 16,777,216 bytes is 16 MiB, two takeover chunks.
        const val SYNC_ROUND_BYTES = 16_777_216L
        const val TAKEOVER_CHUNK_TIMEOUT_MS = 120_000L
        const val CLAIM_TIMEOUT_MS = 20_000L
        const val TAKEOVER_ACK_TIMEOUT_MS = 300_000L
    }
}
