/*
 * Stand-in (not the real service): the device-pairing backend the CLI and the app talk to under
 * `/cli/api` (CliDefaults.DEVICE_API_BASE). A plain, in-memory server on 127.0.0.1 with the calls
 * the code makes: device start and poll (CLI login, daemon heartbeat), approve by typed code and
 * the paired-device list (app), heartbeat, clone upload (app), clone download and ack (CLI
 * daemon), and the activity report (CLI) with its read-back (app). Nothing is kept after stop.
 *
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" org.quaveto.evritro.stubs.pairing.PairingStandInKt [port]
 * Point the CLI and the app at it: -Devritro.deviceApi=http://127.0.0.1:<port>/cli/api
 */
package org.quaveto.evritro.stubs.pairing

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.Executors
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.quaveto.evritro.cli.dto.CloneAckDto
import org.quaveto.evritro.cli.dto.DevicePollDto
import org.quaveto.evritro.cli.dto.DeviceStartDto
import org.quaveto.evritro.cli.dto.DeviceStartRequestDto
import org.quaveto.evritro.cli.dto.HeartbeatDto
import org.quaveto.evritro.cli.dto.HeartbeatRequestDto
import org.quaveto.evritro.core.CliPairedDevice

/** One CLI activity report, as the app reads it back. */
@Serializable
data class CliActivity(val userCode: String, val action: String, val detail: String, val ts: Long)

@Serializable
private data class Ok(val ok: Boolean, val error: String? = null)

class PairingStandIn(port: Int = 0) {
    private class Pairing(
        val userCode: String,
        val deviceCode: String,
        val name: String?,
        val startedAt: Long,
        var status: String = "pending",
        var approvedBy: String? = null,
        var approvedAt: Long = 0,
        var lastSeen: Long = 0,
        var mode: String = "",
        var clone: ByteArray? = null,
        var cloned: Boolean = false,
    )

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val random = SecureRandom()
    private val pairings = LinkedHashMap<String, Pairing>()
    private val activity = ArrayList<CliActivity>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    /** The value for `-Devritro.deviceApi`. */
    val base: String get() = "http://127.0.0.1:$port/cli/api"

    fun start(): PairingStandIn {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/cli/api/") { ex -> ex.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/cli/api").trimEnd('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
        val body = ex.requestBody.readBytes()
        try {
            synchronized(this) { route(ex, ex.requestMethod.uppercase(), path, query, body) }
        } catch (e: Exception) {
            reply(ex, 400, Ok.serializer(), Ok(false, e.message ?: e::class.simpleName))
        }
    }

    private fun route(ex: HttpExchange, method: String, path: String, q: Map<String, String>, body: ByteArray) {
        val text = body.decodeToString()
        when {
            method == "POST" && path == "/device/start" -> {
                val req = json.decodeFromString(DeviceStartRequestDto.serializer(), text.ifBlank { "{}" })
                val p = Pairing(newUserCode(), hex(16), req.name, System.currentTimeMillis())
                pairings[p.userCode] = p
                val verify = "http://127.0.0.1:$port/referral/?cli=${p.userCode}"
                reply(ex, 200, DeviceStartDto.serializer(), DeviceStartDto(p.userCode, p.deviceCode, verify, EXPIRES_S))
            }
            method == "GET" && path == "/device/poll" -> {
                val p = device(ex, q["userCode"], q["deviceCode"]) ?: return
                reply(ex, 200, DevicePollDto.serializer(), DevicePollDto(p.status))
            }
            // The app approves the code the user typed (or scanned) in Settings → Partners.
            method == "POST" && path == "/device/approve" -> {
                val o = json.parseToJsonElement(text).jsonObject
                val code = o["userCode"]?.jsonPrimitive?.content?.uppercase()
                val node = o["node"]?.jsonPrimitive?.content
                val p = code?.let { pairings[it] }?.takeIf { !expired(it) }
                when {
                    p == null -> reply(ex, 404, Ok.serializer(), Ok(false, "unknown code"))
                    node.isNullOrBlank() -> reply(ex, 400, Ok.serializer(), Ok(false, "node missing"))
                    p.status != "pending" -> reply(ex, 409, Ok.serializer(), Ok(false, p.status))
                    else -> {
                        p.status = "approved"
                        p.approvedBy = node
                        p.approvedAt = System.currentTimeMillis()
                        reply(ex, 200, Ok.serializer(), Ok(true))
                    }
                }
            }
            method == "GET" && path == "/devices" -> {
                val now = System.currentTimeMillis()
                val list = pairings.values.filter { it.approvedBy != null && it.approvedBy == q["node"] }.map {
                    CliPairedDevice(it.userCode, it.name ?: it.userCode, it.approvedAt, it.lastSeen, it.mode,
                        online = now - it.lastSeen < ONLINE_MS, cloned = it.cloned)
                }
                reply(ex, 200, ListSerializer(CliPairedDevice.serializer()), list)
            }
            method == "POST" && path == "/heartbeat" -> {
                val req = json.decodeFromString(HeartbeatRequestDto.serializer(), text)
                val p = device(ex, req.userCode, req.deviceCode) ?: return
                p.lastSeen = System.currentTimeMillis()
                p.mode = req.mode
                reply(ex, 200, HeartbeatDto.serializer(), HeartbeatDto(p.status, cloneReady = p.clone != null && !p.cloned))
            }
            // The app uploads the profile clone zip for a pairing it approved.
            method == "POST" && path == "/clone" -> {
                val p = q["userCode"]?.uppercase()?.let { pairings[it] }
                when {
                    p == null -> reply(ex, 404, Ok.serializer(), Ok(false, "unknown code"))
                    p.status != "approved" || p.approvedBy != q["node"] ->
                        reply(ex, 403, Ok.serializer(), Ok(false, "not approved by this node"))
                    body.isEmpty() -> reply(ex, 400, Ok.serializer(), Ok(false, "empty clone"))
                    else -> {
                        p.clone = body
                        p.cloned = false
                        reply(ex, 200, Ok.serializer(), Ok(true))
                    }
                }
            }
            method == "GET" && path == "/clone" -> {
                val p = device(ex, q["userCode"], q["deviceCode"]) ?: return
                val zip = p.clone?.takeIf { p.status == "approved" }
                    ?: return reply(ex, 404, Ok.serializer(), Ok(false, "no clone"))
                ex.responseHeaders.add("Content-Type", "application/zip")
                ex.sendResponseHeaders(200, zip.size.toLong())
                ex.responseBody.write(zip)
            }
            method == "POST" && path == "/clone/ack" -> {
                val req = json.decodeFromString(CloneAckDto.serializer(), text)
                val p = device(ex, req.userCode, req.deviceCode) ?: return
                p.cloned = true
                p.clone = null
                reply(ex, 200, Ok.serializer(), Ok(true))
            }
            method == "POST" && path == "/activity" -> {
                val o = json.parseToJsonElement(text).jsonObject
                val p = device(ex, o["userCode"]?.jsonPrimitive?.content, o["deviceCode"]?.jsonPrimitive?.content) ?: return
                activity += CliActivity(p.userCode, o["action"]?.jsonPrimitive?.content.orEmpty(),
                    o["detail"]?.jsonPrimitive?.content.orEmpty(), System.currentTimeMillis())
                reply(ex, 200, Ok.serializer(), Ok(true))
            }
            method == "GET" && path == "/activity" -> {
                val codes = pairings.values.filter { it.approvedBy != null && it.approvedBy == q["node"] }.map { it.userCode }
                reply(ex, 200, ListSerializer(CliActivity.serializer()), activity.filter { it.userCode in codes })
            }
            else -> reply(ex, 404, Ok.serializer(), Ok(false, "unknown route $method $path"))
        }
    }

    /** The pairing both codes name; an unknown pair answers 404, an expired pending one 410. */
    private fun device(ex: HttpExchange, userCode: String?, deviceCode: String?): Pairing? {
        val p = userCode?.let { pairings[it.uppercase()] }?.takeIf { it.deviceCode == deviceCode }
        if (p == null) {
            reply(ex, 404, Ok.serializer(), Ok(false, "unknown pairing"))
            return null
        }
        if (expired(p)) {
            pairings.remove(p.userCode)
            reply(ex, 410, Ok.serializer(), Ok(false, "expired"))
            return null
        }
        return p
    }

    private fun expired(p: Pairing) =
        p.status == "pending" && System.currentTimeMillis() - p.startedAt > EXPIRES_S * 1000

    /** `XXXX-XXXX` from letters and digits, the form the app's code parser accepts. */
    private fun newUserCode(): String {
        while (true) {
            val raw = (1..8).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
            val code = raw.take(4) + "-" + raw.drop(4)
            if (code !in pairings) return code
        }
    }

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun <T> reply(ex: HttpExchange, code: Int, serializer: KSerializer<T>, value: T) {
        val bytes = json.encodeToString(serializer, value).encodeToByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private companion object {
        const val EXPIRES_S = 15 * 60L
        const val ONLINE_MS = 3 * 60_000L
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}

fun main(args: Array<String>) {
    val stub = PairingStandIn(args.firstOrNull()?.toIntOrNull() ?: 41418).start()
    println("pairing stand-in on ${stub.base} — run the CLI and the app with -Devritro.deviceApi=${stub.base}")
    Thread.currentThread().join()
}
