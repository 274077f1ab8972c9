package org.quaveto.evritro.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.quaveto.evritro.p2p.P2PEngine

/**
 * Simple P2P EventManager with events support
 * Usage:
 *   val eventManager = EventManager(engine)
 *   eventManager.addPeer(nodeId)
 *   val events = eventManager.appEvents
 */
class EventManager(
    private val engine: P2PEngine,
    private val context: Any? = null,
    private val profileManager: ProfileManager? = null,
    private val dbManager: DBManager? = null, // Database
    private val customRelayUrls: List<String> = emptyList(),
    private val domain: String = "evritro.org"
) : P2PEngine by engine {
    /**
     * Recomputed on each access: for the default domain this is the UTF-8 bytes of "evritro.org/0".
     */
    private val alpn get() = "$domain/0".encodeToByteArray()

    /** Base64 signature of [data] by the node key; empty when the engine can't sign. */
    override fun signAsNode(data: ByteArray): String = engine.signAsNode(data).orEmpty()

    /** Base64 signature of [data] by the profile key; empty when the engine can't sign. */
    override fun signAsProfile(data: ByteArray): String = engine.signAsProfile(data).orEmpty()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the other loops.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val peersMutex: Mutex = Mutex()
    private val _peers = MutableStateFlow<List<String>>(emptyList())
    /**
     * Application events
     */
    private val _events = MutableSharedFlow<IEvent>(extraBufferCapacity = 64)
    abstract class IEvent(
        val source: String = PEER_ANY,
        val target: String = PEER_ANY,
        val payload: String = "",

    ) {
        companion object {
            const val PEER_ANY: String = "*"
        }

        // Derived from the runtime class name, so PeerConnect gives "peerconnect"; a class with no
        // simple name, such as an anonymous subclass, falls back to "event".
        val type: String get() = this::class.simpleName?.lowercase() ?: "event"
    }

    data class Message(
        val from: String,
        val to: String,
        val message: String
    ) : IEvent(from, to, message)

    data class PeerConnect(
        val nodeId: String
    ) : IEvent(nodeId)

    data class PeerDisconnect(
        val nodeId: String
    ) : IEvent(nodeId)

    data class Error(
        val nodeId: String,
        val error: Exception
    ) : IEvent(nodeId, PEER_ANY, error.message.orEmpty())

    // Events

    val appEvents: SharedFlow<IEvent> = _events.asSharedFlow()

    /**
     * Add a peer
     */
    fun addPeer(nodeId: String) {
        scope.launch {
            // Holding the lock makes the read-check-write of the peer list atomic, so concurrent
            // calls for the same node cannot lose an update or add it twice.
            peersMutex.withLock {
                val currentList = _peers.value
                if(!currentList.contains(nodeId)) {
                    _peers.value = currentList + nodeId
                    _events.tryEmit(PeerConnect(nodeId))

                    // Connect to the peer
                    connectToPeer(nodeId)
                }
            }
        }
    }

    /**
     * Remove a peer
     */
    fun removePeer(nodeId: String) {
        scope.launch {
            peersMutex.withLock {
                val currentList = _peers.value
                if (currentList.contains(nodeId)) {
                    _peers.value = currentList - nodeId
                    _events.tryEmit(PeerDisconnect(nodeId))
                }
            }
        }
    }

    /**
     * Send a text message to a specific peer
     */
    suspend fun sendMessage(to: String, message: String) {
    }

    /**
     * Send raw bytes to a specific peer
     */
    private suspend fun sendMessageRaw(to: String, data: ByteArray) {

    }

    /**
     * Broadcast a message to all connected peers
     */
    suspend fun broadcast(message: String) {
    }

    /**
     * Broadcast raw bytes to all connected peers
     */
    suspend fun broadcastRaw(data: ByteArray) {
    }

    /**
     * Connect to a peer
     */
    suspend fun connectToPeer(nodeId: String) {

    }

    /**
     * Start accept loop
     */
    private fun startAcceptLoop() {
        scope.launch {
            while (isActive) {
                delay(1000)
            }
        }
    }

    private fun handleIncomingMessages(nodeId: String) {
        scope.launch {
        }
    }

    private fun startPeerDiscovery() {
        scope.launch {
            while (isActive) {
                delay(30000)
            }
        }
    }

    /**
     * Handle incoming event
     */
    fun onEventReceived(nodeId: String, event: IEvent) {
        _events.tryEmit(event)
    }

    /**
     * Shutdown the manager
     */
    fun shutdown() {
        // A cancelled scope cannot be restarted, so later add or remove calls launch nothing.
        scope.cancel()
    }

    override suspend fun close() {
        // Stops this manager's coroutines before the engine is closed.
        shutdown()
        engine.close()
    }
}
