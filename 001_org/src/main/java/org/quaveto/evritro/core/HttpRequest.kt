/*
 * Sends one HTTP request through a shared client and returns its status with the raw body bytes,
 * or null if anything fails. One timeout value is used for the request, connect and socket phases.
 */
package org.quaveto.evritro.core

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.readRawBytes
import io.ktor.http.HttpMethod
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

internal suspend fun httpRequest(
    url: String,
    method: String,
    headers: Map<String, String>,
    body: ByteArray?,
    limit: Int,
    timeoutMs: Int = 6_000,
): HttpResponse? = runCatching {
    val client = HttpClients.shared
    val builder = HttpRequestBuilder().apply {
        url(url)
        this.method = HttpMethod.parse(method)
        headers.forEach { (k, v) -> header(k, v) }
        if (body != null) setBody(body)
        timeout {
            requestTimeoutMillis = timeoutMs.toLong()
            connectTimeoutMillis = timeoutMs.toLong()
            socketTimeoutMillis = timeoutMs.toLong()
        }
    }
    val response = client.request(builder)
    // The whole body is read into memory before the limit is applied. For example, with limit 1000
    // a 1500-byte body comes back as its first 1000 bytes.
    val raw = response.readRawBytes()
    val status = response.status.value
    // Responses longer than the limit are truncated, not rejected.
    HttpResponse(status, if (raw.size > limit) raw.copyOf(limit) else raw)
}.onFailure { e ->
    if (e is CancellationException) coroutineContext.ensureActive()
    // A cancelled coroutine rethrows through ensureActive. Any other error is only logged, with
    // the URL cut to 60 characters, and the call returns null.
    println("http: $method ${url.take(60)} — ${e.message}")
}.getOrNull()
