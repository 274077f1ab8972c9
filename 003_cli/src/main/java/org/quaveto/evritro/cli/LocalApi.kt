/*
 * Serves a JSON API on the loopback interface: each request must carry the exact bearer token,
 * then passes through a write-aware gate and is routed by HTTP method and path to a suspend call
 * on ApiHandlers. Control runs from handle (auth check, path, query and body parsing) to route
 * (gate and dispatch) to reply (encode and write). Any exception becomes a 500 carrying the
 * exception's message, and the exchange is closed in every case. The server field links start and
 * stop.
 */
package org.quaveto.evritro.cli

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.io.readBytes
import kotlin.io.use
import kotlin.text.Charsets
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.quaveto.evritro.cli.dto.ApiErrorDto
import org.quaveto.evritro.cli.dto.ConversationDto
import org.quaveto.evritro.cli.dto.ModeDto
import org.quaveto.evritro.cli.dto.OkDto
import org.quaveto.evritro.cli.dto.PostRequestDto
import org.quaveto.evritro.cli.dto.ProfileRequestDto
import org.quaveto.evritro.cli.dto.SendRequestDto
import org.quaveto.evritro.cli.dto.StatusDto
import org.quaveto.evritro.cli.dto.UserDto
import org.quaveto.evritro.cli.dto.WallPostDto

class LocalApi(
  private val port: Int,
  private val token: String,
  private val handlers: ApiHandlers,
) {
  /**
   * encodeDefaults keeps default-valued fields in responses, and ignoreUnknownKeys lets request
   * bodies carry extra fields without failing to decode.
   */
  private val json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = true
    prettyPrint = false
  }
  /**
   * Stays null until start, so calling stop first does nothing.
   */
  private var server: HttpServer? = null

  fun start() {
    val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    // runBlocking ties up a worker thread for the whole request, so a cached pool lets slow
    // requests run side by side instead of queueing.
    s.executor = Executors.newCachedThreadPool()
    s.createContext("/") { ex -> handle(ex) }
    s.start()
    server = s
  }

  fun stop() { server?.stop(0) }

  private fun handle(ex: HttpExchange) {
    try {
      val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
      // Exact, case-sensitive match, so a missing header (compared as "") or "bearer <token>" both
      // get 401.
      if (auth != "Bearer $token") return reply(ex, 401, ApiErrorDto.serializer(), ApiErrorDto("unauthorized"))

      // Lets "/wall/" match "/wall", while "/" becomes "" and ends in the 404 branch.
      val path = ex.requestURI.path.trimEnd('/')
      val query = parseQuery(ex.requestURI.rawQuery)
      val body = ex.requestBody.readBytes().decodeToString()
      val method = ex.requestMethod.uppercase()

      // Bridges the suspend handlers onto this worker thread, which waits until route returns.
      runBlocking {
        route(ex, method, path, query, body)
      }
    } catch (e: Exception) {
      reply(ex, 500, ApiErrorDto.serializer(), ApiErrorDto(e.message ?: e::class.simpleName ?: ""))
    } finally {
      ex.close()
    }
  }

  private suspend fun route(ex: HttpExchange, method: String, path: String, query: Map<String, String>, body: String) {
    // every route except /status must pass the gate; non-GET requests count as writes
    if (path != "/status") {
      // A non-null result is the rejection reason sent with the 403.
      handlers.gate(method != "GET")?.let {
        return reply(ex, 403, ApiErrorDto.serializer(), ApiErrorDto(it))
      }
    }

    when {
      method == "GET" && path == "/status" ->
        reply(ex, 200, StatusDto.serializer(), handlers.status())

      method == "GET" && path == "/mode" ->
        reply(ex, 200, ModeDto.serializer(), handlers.mode())

      method == "POST" && path == "/mode" -> {
        val req = json.decodeFromString(ModeDto.serializer(), body)
        reply(ex, 200, ModeDto.serializer(), handlers.setMode(req.mode))
      }

      method == "GET" && path == "/wall" ->
        reply(ex, 200, ListSerializer(WallPostDto.serializer()), handlers.wall())

      method == "POST" && path == "/wall" -> {
        val req = json.decodeFromString(PostRequestDto.serializer(), body)
        reply(ex, 200, OkDto.serializer(), handlers.post(req.text))
      }

      // The id is everything after the prefix, so DELETE /wall/42 passes "42".
      method == "DELETE" && path.startsWith("/wall/") ->
        reply(ex, 200, OkDto.serializer(), handlers.delete(path.removePrefix("/wall/")))

      method == "GET" && path == "/users" ->
        reply(ex, 200, ListSerializer(UserDto.serializer()),
          handlers.users(query["online"] == "1", query["filter"]))

      method == "POST" && path == "/msg" -> {
        val req = json.decodeFromString(SendRequestDto.serializer(), body)
        reply(ex, 200, OkDto.serializer(), handlers.send(req.peer, req.text))
      }

      method == "GET" && path == "/msgs" ->
        reply(ex, 200, ListSerializer(ConversationDto.serializer()),
          handlers.messages(query["unread"] == "1", query["from"]))

      // POST /msgs/alice/read passes "alice" as the peer.
      method == "POST" && path.startsWith("/msgs/") && path.endsWith("/read") ->
        reply(ex, 200, OkDto.serializer(),
          handlers.markRead(path.removePrefix("/msgs/").removeSuffix("/read")))

      method == "POST" && path == "/profile" ->
        reply(ex, 200, OkDto.serializer(), handlers.profile(json.decodeFromString(ProfileRequestDto.serializer(), body)))

      else -> reply(ex, 404, ApiErrorDto.serializer(), ApiErrorDto("unknown route $method $path"))
    }
  }

  private fun <T> reply(ex: HttpExchange, code: Int, serializer: KSerializer<T>, value: T) {
    val bytes = json.encodeToString(serializer, value).encodeToByteArray()
    ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    // Length is the UTF-8 byte count, not the character count, so multibyte text gets a correct
    // Content-Length.
    ex.sendResponseHeaders(code, bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
  }

  /**
   * "a=1&b" gives {a="1", b=""}, repeated keys keep the last value, and a null query gives an
   * empty map.
   */
  private fun parseQuery(raw: String?): Map<String, String> =
    raw?.split('&')?.filter { it.isNotBlank() }?.associate {
      val k = it.substringBefore('=')
      val v = it.substringAfter('=', "")
      URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    } ?: emptyMap()
}
