package org.quaveto.evritro.core

import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray
import kotlin.coroutines.cancellation.CancellationException

private const val HTTP_GET_TIMEOUT_MS = 15_000L
private const val DEFAULT_USER_AGENT = "EvriTro/$APP_VERSION"

/** A fetched page: its bytes (cut at the limit) and the URL it was finally read from, after redirects. */
class HttpPage(val bytes: ByteArray, val finalUrl: String)

/**
 * GET [url] and return the body, at most [maxBytes] of it (a longer body is cut there, and the
 * rest is not downloaded). Null for a status other than 2xx, a network error or a timeout.
 */
suspend fun httpGetBytes(url: String, maxBytes: Int): ByteArray? = httpGetPage(url, maxBytes)?.bytes

/**
 * GET [url] as [httpGetBytes] does, sending [userAgent], and also tell the final URL after
 * redirects (a URL the code names, also when the stand-in answered).
 */
suspend fun httpGetPage(url: String, limit: Int, userAgent: String = DEFAULT_USER_AGENT): HttpPage? = runCatching {
    HttpClients.shared.prepareGet(url) {
        header(HttpHeaders.UserAgent, userAgent)
        timeout {
            requestTimeoutMillis = HTTP_GET_TIMEOUT_MS
            connectTimeoutMillis = HTTP_GET_TIMEOUT_MS
            socketTimeoutMillis = HTTP_GET_TIMEOUT_MS
        }
    }.execute { response ->
        if (response.status.value !in 200..299) {
            println("http: GET ${url.take(60)} — ${response.status.value}")
            null
        } else {
            val bytes = response.bodyAsChannel().readRemaining(limit.toLong()).readByteArray()
            HttpPage(bytes, response.call.request.url.toString())
        }
    }
}.onFailure { e ->
    if (e is CancellationException) throw e
    println("http: GET ${url.take(60)} — ${e.message}")
}.getOrNull()
