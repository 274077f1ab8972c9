/*
 * Sends JSON requests with a bearer token to a Control API on the loopback address and returns the
 * response bodies as strings. The get, post and delete methods all go through one private call,
 * and get first turns its query map into a query string. Any status of 400 or above becomes an
 * exception instead of a return value.
 */
package org.quaveto.evritro.cli

import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Клиент локального Control API (loopback + Bearer). Минимальный: get/post/delete с JSON. */
internal class ApiClient(private val port: Int, private val token: String) {

    private val http: HttpClient = HttpClient.newHttpClient()

    fun get(path: String, query: Map<String, String?> = emptyMap()): String =
        call("GET", path + queryString(query), null)

    fun post(path: String, body: String): String = call("POST", path, body)

    fun delete(path: String): String = call("DELETE", path, null)

    private fun call(method: String, pathAndQuery: String, body: String?): String {
        val req = HttpRequest.newBuilder(URI("http://127.0.0.1:$port$pathAndQuery"))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json; charset=utf-8")
            .method(
                method,
                if (body != null) HttpRequest.BodyPublishers.ofString(body)
                else HttpRequest.BodyPublishers.noBody(),
            )
            .build()
        val res = http.send(req, HttpResponse.BodyHandlers.ofString())
        // error() throws IllegalStateException, so the caller gets either a body or an exception.
        if (res.statusCode() >= 400) error("HTTP ${res.statusCode()}: ${res.body()}")
        return res.body()
    }

    private fun queryString(query: Map<String, String?>): String {
        // A null or blank value drops the whole pair. Keys are not encoded, so they must already be
        // URL-safe.
        val parts = query.filterValues { !it.isNullOrBlank() }.map { (k, v) ->
            "$k=" + URLEncoder.encode(v, Charsets.UTF_8)
        }
        // Example: {"a" to "x y", "b" to null} gives "?a=x+y".
        return if (parts.isEmpty()) "" else "?" + parts.joinToString("&")
    }
}
