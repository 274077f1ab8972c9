// Stand-in for the iroh bindings (package computer.iroh), which no registry here serves: an
// endpoint listens on 127.0.0.1 over TCP and dials only loopback addresses. The handshake carries
// the ALPN chosen for the connection and proves both keys (each side signs the other's nonce), so
// Connection.remoteId() is authenticated. A bare id is found through a registry folder (system
// property iroh.stub.registry, default <tmp>/iroh-stub-registry) where each endpoint writes its
// address. Relays are not used. Written from the calls the app makes; only the members it calls.
package computer.iroh

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/** Relay choice recorded by a [Preset]; the stand-in connects directly and never uses relays. */
class RelayMode private constructor(val urls: List<String>) {
    companion object {
        fun customFromUrls(urls: List<String>): RelayMode = RelayMode(urls)
    }
}

/** Endpoint settings a [Preset] applies. */
class EndpointBuilder internal constructor() {
    internal var minimal = false
    internal var relayMode: RelayMode? = null

    fun applyMinimal() {
        minimal = true
    }

    fun relayMode(mode: RelayMode) {
        relayMode = mode
    }
}

/** Endpoint configuration; the default applies nothing. */
interface Preset {
    fun apply(builder: EndpointBuilder) {}
}

/** The preset with the default public relays. */
fun presetN0(): Preset = object : Preset {
    override fun apply(builder: EndpointBuilder) {
        builder.relayMode(RelayMode.customFromUrls(emptyList()))
    }
}

class EndpointOptions(
    val preset: Preset,
    val secretKey: ByteArray,
    val alpns: List<ByteArray>,
)

/** Where an endpoint can be reached: its id, a relay and direct "host:port" addresses. */
class EndpointAddr(
    private val id: EndpointId,
    private val relayUrl: String?,
    private val direct: List<String>,
) {
    fun id(): EndpointId = id

    fun relayUrl(): String? = relayUrl

    fun directAddresses(): List<String> = direct
}

/** A connection attempt that reached the endpoint; [accept] runs the handshake. */
class Incoming internal constructor(private val socket: Socket, private val endpoint: Endpoint) {
    fun remoteAddr(): String = "${socket.inetAddress.hostAddress}:${socket.port}"

    suspend fun accept(): Connecting = withContext(Dispatchers.IO) {
        try {
            endpoint.serverHandshake(socket)
        } catch (e: Throwable) {
            runCatching { socket.close() }
            throw e
        }
    }
}

/** A handshaken inbound connection, with the ALPN the other side chose. */
class Connecting internal constructor(private val alpn: ByteArray, private val conn: Connection) {
    fun alpn(): ByteArray = alpn.copyOf()

    suspend fun connect(): Connection {
        conn.startReading()
        return conn
    }
}

class Endpoint private constructor(
    private val secret: SecretKey,
    private val alpns: List<ByteArray>,
    private val server: ServerSocket,
    internal val builder: EndpointBuilder,
) {
    private val id = secret.public_()
    private val connections = ConcurrentHashMap.newKeySet<Connection>()
    private val registryFile = File(registryDir(), id.toString())
    private val myAddress = "127.0.0.1:${server.localPort}"

    init {
        runCatching {
            registryFile.parentFile.mkdirs()
            registryFile.writeText(myAddress)
        }
    }

    fun addr(): EndpointAddr = EndpointAddr(id, null, listOf(myAddress))

    /** The next inbound connection attempt; null once the endpoint is closed. */
    suspend fun acceptNext(): Incoming? = try {
        Incoming(runInterruptible(Dispatchers.IO) { server.accept() }, this)
    } catch (e: IOException) {
        if (server.isClosed) null else throw e
    }

    /** Dials [addr] with [alpn]; the remote must prove it holds the key of [addr]'s id. */
    suspend fun connect(addr: EndpointAddr, alpn: ByteArray): Connection = withContext(Dispatchers.IO) {
        val targets = addr.directAddresses().ifEmpty { registeredAddress(addr.id())?.let { listOf(it) } ?: emptyList() }
        if (targets.isEmpty()) throw IOException("no address known for ${addr.id()}")
        var last: Throwable? = null
        for (t in targets) {
            val socket = Socket()
            try {
                val host = t.substringBeforeLast(':').removePrefix("[").removeSuffix("]")
                val port = t.substringAfterLast(':').toInt()
                val ip = InetAddress.getByName(host)
                if (!ip.isLoopbackAddress) throw IOException("$t is not a loopback address")
                socket.connect(InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS)
                return@withContext clientHandshake(socket, addr.id(), alpn)
            } catch (e: Throwable) {
                runCatching { socket.close() }
                last = e
            }
        }
        throw IOException("cannot connect to ${addr.id()}: $last", last)
    }

    /** Stops accepting and closes every open connection. */
    suspend fun shutdownEndpoint() = withContext(Dispatchers.IO) { close() }

    fun close() {
        runCatching { server.close() }
        connections.toList().forEach { it.close() }
        runCatching { if (registryFile.readText() == myAddress) registryFile.delete() }
    }

    private fun clientHandshake(socket: Socket, target: EndpointId, alpn: ByteArray): Connection {
        socket.soTimeout = HANDSHAKE_TIMEOUT_MS
        socket.tcpNoDelay = true
        val out = DataOutputStream(socket.getOutputStream())
        val inp = DataInputStream(socket.getInputStream())
        val nonce = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val started = System.nanoTime()
        out.write(MAGIC)
        out.write(id.toBytes())
        out.write(target.toBytes())
        out.writeShort(alpn.size)
        out.write(alpn)
        out.write(nonce)
        out.flush()
        when (val status = inp.readUnsignedByte()) {
            OK -> {}
            WRONG_ID -> throw IOException("the endpoint there is not $target")
            NO_ALPN -> throw IOException("the endpoint does not offer ALPN ${alpn.decodeToString()}")
            else -> throw IOException("handshake refused ($status)")
        }
        val serverId = EndpointId.fromBytes(ByteArray(32).also { inp.readFully(it) })
        val serverNonce = ByteArray(32).also { inp.readFully(it) }
        val serverSig = Signature.fromBytes(ByteArray(64).also { inp.readFully(it) })
        val rtt = (System.nanoTime() - started) / 1_000_000
        if (serverId != target) throw IOException("the endpoint there is not $target")
        target.verify(proof("server", nonce, id, alpn), serverSig)
        out.write(secret.sign(proof("client", serverNonce, serverId, alpn)).toBytes())
        out.flush()
        if (inp.readUnsignedByte() != OK) throw IOException("$target refused our proof")
        socket.soTimeout = 0
        return newConnection(socket, serverId, rtt, outgoing = true).also { it.startReading() }
    }

    internal fun serverHandshake(socket: Socket): Connecting {
        socket.soTimeout = HANDSHAKE_TIMEOUT_MS
        socket.tcpNoDelay = true
        val out = DataOutputStream(socket.getOutputStream())
        val inp = DataInputStream(socket.getInputStream())
        val magic = ByteArray(MAGIC.size).also { inp.readFully(it) }
        if (!magic.contentEquals(MAGIC)) throw IOException("not an endpoint handshake")
        val clientId = EndpointId.fromBytes(ByteArray(32).also { inp.readFully(it) })
        val target = EndpointId.fromBytes(ByteArray(32).also { inp.readFully(it) })
        val alpn = ByteArray(inp.readUnsignedShort()).also { inp.readFully(it) }
        val clientNonce = ByteArray(32).also { inp.readFully(it) }
        val started = System.nanoTime()
        if (target != id) {
            out.writeByte(WRONG_ID); out.flush()
            throw IOException("dialled ${target.toString().take(10)}, not this endpoint")
        }
        if (alpns.none { it.contentEquals(alpn) }) {
            out.writeByte(NO_ALPN); out.flush()
            throw IOException("ALPN ${alpn.decodeToString()} not offered")
        }
        val nonce = ByteArray(32).also { SecureRandom().nextBytes(it) }
        out.writeByte(OK)
        out.write(id.toBytes())
        out.write(nonce)
        out.write(secret.sign(proof("server", clientNonce, clientId, alpn)).toBytes())
        out.flush()
        val clientSig = Signature.fromBytes(ByteArray(64).also { inp.readFully(it) })
        try {
            clientId.verify(proof("client", nonce, id, alpn), clientSig)
        } catch (e: Throwable) {
            out.writeByte(BAD_PROOF); out.flush()
            throw IOException("the dialler did not prove its id $clientId")
        }
        out.writeByte(OK)
        out.flush()
        val rtt = (System.nanoTime() - started) / 1_000_000
        socket.soTimeout = 0
        return Connecting(alpn, newConnection(socket, clientId, rtt, outgoing = false))
    }

    private fun newConnection(socket: Socket, remote: EndpointId, rtt: Long, outgoing: Boolean): Connection =
        Connection(socket, remote, rtt, outgoing) { connections.remove(it) }.also { connections.add(it) }

    // What each side signs: a role label, the other side's nonce, the other side's id and the ALPN.
    private fun proof(role: String, nonce: ByteArray, other: EndpointId, alpn: ByteArray): ByteArray =
        role.encodeToByteArray() + nonce + other.toBytes() + alpn

    companion object {
        private val MAGIC = "iroh-stub/1".encodeToByteArray()
        private const val OK = 0
        private const val WRONG_ID = 1
        private const val NO_ALPN = 2
        private const val BAD_PROOF = 3
        private const val CONNECT_TIMEOUT_MS = 5_000
        private const val HANDSHAKE_TIMEOUT_MS = 10_000

        /** Binds a new endpoint on 127.0.0.1 (a free port) with the given key and ALPNs. */
        suspend fun bind(options: EndpointOptions): Endpoint = withContext(Dispatchers.IO) {
            val builder = EndpointBuilder().also { options.preset.apply(it) }
            val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
            Endpoint(SecretKey.fromBytes(options.secretKey), options.alpns.map { it.copyOf() }, server, builder)
        }

        private fun registryDir(): File =
            File(System.getProperty("iroh.stub.registry") ?: File(System.getProperty("java.io.tmpdir"), "iroh-stub-registry").path)

        private fun registeredAddress(id: EndpointId): String? =
            runCatching { File(registryDir(), id.toString()).readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
    }
}
