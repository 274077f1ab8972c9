/*
 * Stand-in (not the real service): the billing / paid-certificate server (server.example/paid and
 * any other host sent here through the stand-in setting). A plain server on 127.0.0.1 that answers
 * every GET with an empty body: no certificate, so every feature stays unpaid.
 *
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" org.quaveto.evritro.stubs.billing.BillingStandInKt [port]
 * Point the app at it: -Devritro.standIn=http://127.0.0.1:<port>
 */
package org.quaveto.evritro.stubs.billing

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class BillingStandIn(port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Paths asked so far, to tell that a lookup reached this server. */
    val asked: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { ex ->
            asked += ex.requestURI.toString()
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
    }

    fun start(): BillingStandIn = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    val s = BillingStandIn(args.firstOrNull()?.toIntOrNull() ?: 0).start()
    println("billing stand-in on http://127.0.0.1:${s.port} (answers unpaid)")
}
