// Stand-in for the meshnode.example peer API (not served here): a small local server on
// 127.0.0.1 with the two calls the discovery makes. `/peer?id=<disco id>[&geo=..]&port=<gossip port>`
// registers the caller at the address it calls from; `/peers?id=<disco id>` lists the other
// registered members, one `"<disco id> <host:port>"` line each, newest first.
// Start: java -cp "target/classes:$(cat target/classpath.txt)" org.quaveto.evritro.stubs.meshnode.MeshnodeServerKt [port]
package org.quaveto.evritro.stubs.meshnode

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class MeshnodeServer(port: Int = 0) {
    private class Member(val addr: String, val seen: Long)

    private val members = ConcurrentHashMap<String, Member>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The port the server listens on. */
    val port: Int get() = server.address.port

    init {
        server.createContext("/peer") { ex ->
            if (ex.requestURI.path != "/peer") return@createContext reply(ex, 404, "not found")
            val q = query(ex)
            val id = q["id"]?.takeIf { HEX_ID.matches(it) }
            val gossipPort = q["port"]?.toIntOrNull()
            if (id == null || gossipPort == null) return@createContext reply(ex, 400, "id and port wanted")
            members[id] = Member("${ex.remoteAddress.address.hostAddress}:$gossipPort", System.currentTimeMillis())
            reply(ex, 200, "ok")
        }
        server.createContext("/peers") { ex ->
            val me = query(ex)["id"]
            val now = System.currentTimeMillis()
            members.entries.removeAll { now - it.value.seen > MEMBER_TTL_MS }
            val body = members.entries.filter { it.key != me }.sortedByDescending { it.value.seen }
                .take(MAX_LISTED).joinToString("") { "${it.key} ${it.value.addr}\n" }
            reply(ex, 200, body)
        }
    }

    fun start(): MeshnodeServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private companion object {
        val HEX_ID = Regex("[0-9a-f]{64}")
        const val MEMBER_TTL_MS = 600_000L
        const val MAX_LISTED = 50
    }
}

fun main(args: Array<String>) {
    val server = MeshnodeServer(args.firstOrNull()?.toIntOrNull() ?: 8470).start()
    println("meshnode stand-in on http://127.0.0.1:${server.port} (set -Devritro.meshnode=http://127.0.0.1:${server.port})")
}
