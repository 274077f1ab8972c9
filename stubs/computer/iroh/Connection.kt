// Stand-in for the iroh bindings (package computer.iroh), which no registry here serves: a
// connection is one TCP socket carrying numbered bi-streams and datagrams as frames
// ([type u8][stream id i32][length i32][bytes]). Written from the calls the app makes; only the
// members it calls.
package computer.iroh

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

// Frame types on the socket.
private const val OPEN = 1
private const val DATA = 2
private const val DATAGRAM = 3
private const val CLOSE = 4

/** Round-trip time and remote address of the connection's one path. */
class PathSnapshot(val remoteAddr: String, val rttMs: Long)

/**
 * An authenticated connection to one remote endpoint: [remoteId] is the key the other side proved
 * it holds during the handshake.
 */
class Connection internal constructor(
    private val socket: Socket,
    private val remote: EndpointId,
    private val rttMs: Long,
    outgoing: Boolean,
    private val onClosed: (Connection) -> Unit,
) {
    private val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
    private val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
    private val streams = ConcurrentHashMap<Int, BiStream>()
    private val incomingStreams = Channel<BiStream>(Channel.UNLIMITED)
    private val datagrams = Channel<ByteArray>(DATAGRAM_QUEUE, BufferOverflow.DROP_OLDEST)
    // The dialling side numbers its streams odd, the accepting side even, so ids never collide.
    private val nextStreamId = AtomicInteger(if (outgoing) 1 else 2)

    @Volatile
    private var reason: String? = null

    internal fun startReading() {
        Thread({ readLoop() }, "iroh-stub-conn-${remote.toString().take(8)}").apply { isDaemon = true }.start()
    }

    fun remoteId(): EndpointId = remote

    /** Null while the connection is open, else why it closed. */
    fun closeReason(): Any? = reason

    fun paths(): List<PathSnapshot> =
        listOf(PathSnapshot("${socket.inetAddress.hostAddress}:${socket.port}", rttMs))

    fun maxDatagramSize(): ULong? = MAX_DATAGRAM.toULong()

    suspend fun openBi(): BiStream {
        val id = nextStreamId.getAndAdd(2)
        val bi = BiStream(this, id)
        streams[id] = bi
        withContext(Dispatchers.IO) { writeFrame(OPEN, id, EMPTY) }
        return bi
    }

    /** Waits for the next stream the other side opens; throws once the connection is closed. */
    suspend fun acceptBi(): BiStream =
        incomingStreams.receiveCatching().getOrNull() ?: throw IOException("connection closed: $reason")

    fun sendDatagram(bytes: ByteArray) {
        require(bytes.size <= MAX_DATAGRAM) { "datagram of ${bytes.size} B is over $MAX_DATAGRAM B" }
        writeFrame(DATAGRAM, 0, bytes)
    }

    suspend fun readDatagram(): ByteArray =
        datagrams.receiveCatching().getOrNull() ?: throw IOException("connection closed: $reason")

    fun close() = close(0uL, ByteArray(0))

    fun close(code: ULong, reason: ByteArray) {
        if (this.reason != null) return
        runCatching {
            writeFrame(CLOSE, 0, ByteBuffer.allocate(8).putLong(code.toLong()).array() + reason)
        }
        shut("closed locally (code $code)")
    }

    internal fun writeFrame(type: Int, id: Int, bytes: ByteArray) {
        if (reason != null) throw IOException("connection closed: $reason")
        try {
            synchronized(output) {
                output.writeByte(type)
                output.writeInt(id)
                output.writeInt(bytes.size)
                output.write(bytes)
                output.flush()
            }
        } catch (e: IOException) {
            shut("connection lost, closed: $e")
            throw e
        }
    }

    private fun readLoop() {
        try {
            while (true) {
                val type = input.readUnsignedByte()
                val id = input.readInt()
                val len = input.readInt()
                if (len < 0) throw IOException("bad frame length $len")
                val bytes = ByteArray(len)
                input.readFully(bytes)
                when (type) {
                    OPEN -> BiStream(this, id).also { streams[id] = it; incomingStreams.trySend(it) }
                    DATA -> streams[id]?.recvStream?.deliver(bytes)
                    DATAGRAM -> datagrams.trySend(bytes)
                    CLOSE -> {
                        val code = if (len >= 8) ByteBuffer.wrap(bytes, 0, 8).long.toULong() else 0uL
                        val text = if (len > 8) bytes.copyOfRange(8, len).decodeToString() else ""
                        shut("closed by peer (code $code) $text".trim())
                        return
                    }
                    else -> throw IOException("unknown frame type $type")
                }
            }
        } catch (e: Throwable) {
            shut("connection lost, closed: $e")
        }
    }

    private fun shut(why: String) {
        synchronized(this) {
            if (reason != null) return
            reason = why
        }
        runCatching { socket.close() }
        incomingStreams.close()
        datagrams.close()
        streams.values.forEach { it.recvStream.finish() }
        onClosed(this)
    }

    private companion object {
        const val MAX_DATAGRAM = 65_527
        const val DATAGRAM_QUEUE = 1024
        val EMPTY = ByteArray(0)
    }
}

/** One bi-directional stream of a [Connection]. */
class BiStream internal constructor(private val conn: Connection, private val id: Int) {
    private val sendStream = SendStream(conn, id)
    internal val recvStream = RecvStream(conn)

    fun send(): SendStream = sendStream

    fun recv(): RecvStream = recvStream
}

class SendStream internal constructor(private val conn: Connection, private val id: Int) {
    suspend fun writeAll(bytes: ByteArray) {
        withContext(Dispatchers.IO) { conn.writeFrame(DATA, id, bytes) }
    }
}

class RecvStream internal constructor(private val conn: Connection) {
    private val chunks = Channel<ByteArray>(Channel.UNLIMITED)
    private var pending = ByteArray(0)

    internal fun deliver(bytes: ByteArray) {
        chunks.trySend(bytes)
    }

    internal fun finish() {
        chunks.close()
    }

    /** Reads exactly [n] bytes; throws when the stream is closed first. */
    suspend fun readExact(n: UInt): ByteArray {
        val want = n.toInt()
        while (pending.size < want) {
            val next = chunks.receiveCatching().getOrNull()
                ?: throw IOException("stream closed: ${conn.closeReason() ?: "finished"}")
            pending += next
        }
        val out = pending.copyOfRange(0, want)
        pending = pending.copyOfRange(want, pending.size)
        return out
    }
}
