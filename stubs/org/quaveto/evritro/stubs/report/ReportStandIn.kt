/*
 * Stand-in (not the real service): the report backend the app posts problem reports to
 * (app-backend.example/report, reached through the stand-in setting). A plain server on 127.0.0.1
 * that keeps each posted report (its JSON body) in memory and answers 200; a body that is not a
 * JSON object with a node and a signature gets 400.
 *
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" org.quaveto.evritro.stubs.report.ReportStandInKt [port]
 * Point the app at it: -Devritro.standIn=http://127.0.0.1:<port>
 */
package org.quaveto.evritro.stubs.report

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ReportStandIn(port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The reports taken so far, in the order they came. */
    val reports: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    val port: Int get() = server.address.port

    init {
        server.createContext("/app-backend.example/report") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            val report = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()
                ?.takeIf { r -> listOf("node", "sig").all { !r[it]?.jsonPrimitive?.content.isNullOrBlank() } }
            if (ex.requestMethod != "POST" || report == null) {
                ex.sendResponseHeaders(400, -1)
            } else {
                reports += report
                println("report stand-in: ${report["subject"]?.jsonPrimitive?.content}")
                ex.sendResponseHeaders(200, -1)
            }
            ex.close()
        }
    }

    fun start(): ReportStandIn = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    val s = ReportStandIn(args.firstOrNull()?.toIntOrNull() ?: 0).start()
    println("report stand-in on http://127.0.0.1:${s.port}")
}
