package org.quaveto.evritro.p2p

import java.net.DatagramPacket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.location.LanPeerLocation

/**
 * Best-effort LAN discovery: Announce CBOR pakety přes multicast UDP na
 * 239.255.42.99:48899 + broadcast na každý eligible interface. Navíc se
 * posílá na hosta emulátoru (10.0.2.2) a unicastem na nedávno viděné peery.
 *
 * Vlastní Announce se rozpozná podle nodeId, ne podle IP; do LanPeerLocation
 * se jeho pozice nezapisuje.
 *
 * Lifecycle: `callbackFlow` poslouchá v IO coroutine; jakmile flow končí
 * (subscriber pryč) nebo příjem ze socketu selže, uvolní se `joined`/`socket`
 * a příště se lazy znovu naváže na aktuální interfaces.
 */
class LanDiscovery : DiscoveryTransport {

    private val group: InetAddress = InetAddress.getByName(MULTICAST_ADDR)
    private val port = MULTICAST_PORT
    private val groupAddr = InetSocketAddress(group, port)
    /** Setting `evritro.lan.host` (env `EVRITRO_LAN_HOST`): a local address; the socket binds to it and all sends go only to this host, no multicast or broadcast. */
    private val lanHost: String? = (System.getProperty("evritro.lan.host") ?: System.getenv("EVRITRO_LAN_HOST"))?.takeIf { it.isNotBlank() }
    /** Adresa hostitele z pohledu Android emulátoru. */
    private val emulatorHost = InetSocketAddress(lanHost ?: "10.0.2.2", port)

    private val cbor = kotlinx.serialization.cbor.Cbor { ignoreUnknownKeys = true }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Nedávno viděné peer adresy (IP a port) → čas posledního paketu. Posíláme na ně i unicast. */
    private val peers = java.util.concurrent.ConcurrentHashMap<java.net.SocketAddress, Long>()

    /**
     * Dedup relaye: hashCode payloadu → čas, kdy byl poprvé viděn.
     * Klíč je obsah paketu, ne nodeId, takže různé Announce od stejného odesílatele se nezahazují.
     */
    private val relayed = java.util.concurrent.ConcurrentHashMap<Int, Long>()

    /** Zámek pro otevírání/zavírání socketu, membership a odesílání. */
    private val sendLock = Any()
    private var socket: MulticastSocket? = null
    /** nodeId z posledního vlastního publish(); podle něj se rozpozná vlastní Announce. */
    private var myNodeId: String? = null
    /** Názvy interfaců, na kterých je socket přihlášen do multicast group. */
    private val joined = mutableSetOf<String>()

    /**
     * Interfacy, na kterých vysíláme a přijímáme: `isUp && !isLoopback && supportsMulticast`
     * a aspoň jedna IPv4 adresa. Při chybě prázdný seznam.
     */
    private fun eligibleInterfaces(): List<NetworkInterface> = runCatching {
        java.util.Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { runCatching {
                lanHost == null && it.isUp && !it.isLoopback && it.supportsMulticast() &&
                    it.interfaceAddresses.any { ia -> ia.address is Inet4Address }
            }.getOrDefault(false) }
    }.getOrDefault(emptyList())

    /**
     * Vrátí (a případně otevře) sdílený multicast socket: `SO_REUSEADDR=true`, `broadcast=true`,
     * timeout příjmu, bind na port a `joinGroup` na každém eligible interfacu.
     * Chyba bindu se propaguje volajícímu.
     */
    private fun ensureSocket(): MulticastSocket = synchronized(sendLock) {
        socket ?: MulticastSocket(null).apply {
            reuseAddress = true
            broadcast = true
            soTimeout = RECEIVE_TIMEOUT_MS
            runCatching { bind(lanHost?.let { InetSocketAddress(it, MULTICAST_PORT) } ?: InetSocketAddress(MULTICAST_PORT)) }.onFailure { this@apply.close() }.getOrThrow()
            socket = this
            joinAll(this)
        }
    }

    /**
     * Na každý eligible interface, který ještě není v `joined`, zavolá joinGroup.
     * Při neúspěchu se interface z `joined` odebere, aby se příště zkusil znovu.
     */
    private fun joinAll(s: MulticastSocket) {
        for (ni in eligibleInterfaces()) {
            if (!joined.add(ni.name)) continue
            runCatching { s.joinGroup(groupAddr, ni) }.onFailure {
                joined.remove(ni.name)
            }
        }
    }

    /**
     * Pošle data na multicast group přes každý eligible interface, na broadcast adresy
     * interfaců, na hosta emulátoru a unicastem na nedávno viděné peery kromě `except`.
     * Chyby jednotlivých odeslání se ignorují.
     */
    private fun sendAll(data: ByteArray, except: java.net.SocketAddress? = null) {
        val s = ensureSocket()
        synchronized(sendLock) {
            val ifaces = eligibleInterfaces()
            for (ni in ifaces) {
                runCatching {
                    s.networkInterface = ni
                    s.send(DatagramPacket(data, data.size, group, port))
                }
                for (ia in ni.interfaceAddresses) ia.broadcast?.let { b ->
                    runCatching { s.send(DatagramPacket(data, data.size, InetSocketAddress(b, port))) }
                }
            }
            // Host emulátoru.
            runCatching { s.send(DatagramPacket(data, data.size, emulatorHost)) }
            val now = nowMillis()
            peers.entries.removeAll { (_, ts) -> now - ts > PEER_TTL_MS }
            for (addr in peers.keys) {
                if (addr == except) continue
                runCatching { s.send(DatagramPacket(data, data.size, addr)) }
            }
        }
    }

    /**
     * Vrátí true, pokud stejný payload byl viděn v posledních [DEDUP_WINDOW_MS];
     * jinak ho zaeviduje a vrátí false.
     */
    private fun seenRecently(data: ByteArray): Boolean {
        val now = nowMillis()
        relayed.entries.removeAll { (_, ts) -> now - ts > DEDUP_WINDOW_MS }
        val h = java.util.Arrays.hashCode(data)
        return relayed.putIfAbsent(h, now) != null
    }

    /** True, pokud adresa patří tomuto zařízení (loopback nebo adresa lokálního interfacu). */
    private fun isLocalAddress(addr: java.net.SocketAddress): Boolean {
        val a = (addr as? java.net.InetSocketAddress)?.address ?: return false
        return runCatching {
            a.isLoopbackAddress || java.net.NetworkInterface.getByInetAddress(a) != null
        }.getOrDefault(false)
    }

    /** Zavře socket a zapomene membership, aby další ensureSocket() začal načisto. */
    private fun dropSocket() {
        synchronized(sendLock) {
            runCatching { socket?.close() }
            socket = null
            joined.clear()
        }
    }

    /**
     * Sdílený příjem pro všechny odběratele, aby běžel jen jeden UDP socket.
     * Po odchodu posledního odběratele se zastaví po [SHARE_STOP_MS].
     */
    private val shared: SharedFlow<Announce> by lazy {
        receiveFlow().shareIn(scope, SharingStarted.WhileSubscribed(SHARE_STOP_MS), replay = 0)
    }

    // Při chybě příjmu se socket zavře a po krátké pauze otevře znovu; flow tím nekončí.
    private fun receiveFlow(): Flow<Announce> = callbackFlow {
        runCatching { ensureSocket() }.onFailure {
            println("lan: socket nejde otevřít (${it.message}), zkusím později")
        }
        // Periodicky znovu joinGroup na interfacy, které zatím v group nejsou.
        val rejoinJob = scope.launch {
            while (isActive) {
                delay(REJOIN_PERIOD_MS)
                runCatching {
                    synchronized(sendLock) { joinAll(ensureSocket()) }
                }
            }
        }
        val job = scope.launch {
            val buf = ByteArray(65_536)
            while (isActive) {
                val pkt = DatagramPacket(buf, buf.size)
                val received = runCatching { ensureSocket().receive(pkt) }
                // Timeout jen znovu zkontroluje isActive.
                if (received.exceptionOrNull() is SocketTimeoutException) continue
                if (received.isFailure) {
                    dropSocket()
                    delay(1_000)      // backoff, pak se socket otevře znovu
                    continue
                }
                val bytes = buf.copyOf(pkt.length)
                val a = runCatching { cbor.decodeFromByteArray(Announce.serializer(), bytes) }.getOrNull() ?: continue
                // Pozice cizích peerů do LanPeerLocation.
                if (a.nodeId != myNodeId) LanPeerLocation.update(a.loc.geohash, nowMillis())
                trySend(a)
                // Cizí odesílatele si pamatujeme pro unicast; nový payload přeposíláme dál.
                if (!isLocalAddress(pkt.socketAddress)) peers[pkt.socketAddress] = nowMillis()
                if (!seenRecently(bytes)) sendAll(bytes, except = pkt.socketAddress)
            }
        }
        awaitClose { job.cancel(); rejoinJob.cancel(); dropSocket() }
    }.flowOn(Dispatchers.IO)

    override fun observeLan(geohashes: List<String>): Flow<Announce> = observeArea(geohashes)
    override fun observeArea(geohashes: List<String>): Flow<Announce> = shared

    override suspend fun publish(announce: Announce) {
        myNodeId = announce.nodeId
        runCatching {
            val data: ByteArray = cbor.encodeToByteArray(Announce.serializer(), announce)
            seenRecently(data)
            sendAll(data)
        }
        // Chyby publish se nezvedají — best-effort.
    }

    override suspend fun close() {
    }

    private companion object {
        const val MULTICAST_ADDR = "239.255.42.99"
        const val MULTICAST_PORT = 48899
        /** Timeout příjmu, aby smyčka pravidelně kontrolovala isActive. */
        const val RECEIVE_TIMEOUT_MS = 500
        /** Okno deduplikace relaye. */
        const val DEDUP_WINDOW_MS = 10_000L
        /** Jak dlouho se drží adresa peeru bez dalšího paketu. */
        const val PEER_TTL_MS = 300_000L
        /** Perioda opakovaného joinGroup. */
        const val REJOIN_PERIOD_MS = 60_000L
        /** Prodleva zastavení sdíleného příjmu po odchodu posledního odběratele. */
        const val SHARE_STOP_MS = 5_000L
    }
}
