package org.quaveto.evritro.cli

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.serialization.json.Json
import org.quaveto.evritro.cli.dto.CliAuthState
import org.quaveto.evritro.cli.dto.DevicePollDto
import org.quaveto.evritro.cli.dto.HeartbeatDto
import org.quaveto.evritro.cli.dto.HeartbeatRequestDto
import org.quaveto.evritro.vm.AppState

/**
 * Desktop CLI keepalive: while this daemon runs and the device is paired, it POSTs a heartbeat to
 * the server and records whether the server was reachable. Also polls a PENDING pairing's server
 * status so the approval arrives without blocking `login`.
 *
 * Failure-tolerant: a network error just marks the link offline. A 404/410 means the pairing is
 * gone, which flips [CliLink.revoke]. When the heartbeat reply says a clone is ready,
 * [CliCloneSync] pulls it.
 */
class CliHeartbeat(
    private val dataDir: File,
    private val link: CliLink,
    private val state: AppState,
    private val cloneSync: CliCloneSync? = null,
) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val http: HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()

    /** Starts the background heartbeat, one beat per minute. */
    fun start() {
        val thread = Thread({
            while (true) {
                // runCatching also catches timeouts and JSON decode failures, so one bad reply
                // never ends the loop.
                runCatching { beat() }
                    .onFailure {
                        // never leave the daemon dead on a transient error — next beat retries
                        link.online = false
                    }
                // The sleep comes after the beat, so the first beat runs as soon as the thread
                // starts.
                Thread.sleep(60_000L)
            }
        }, "cli-heartbeat")
        // As a daemon thread it never keeps the JVM alive once the main thread exits.
        thread.isDaemon = true
        thread.start()
    }

    /** One beat. Returns false when unpaired or when the server could not be reached properly. */
    fun beat(): Boolean {
        val auth = link.auth() ?: run {
            link.online = false
            return false
        }
        // Resolve a pending pairing's server status without blocking login.
        if (auth.status == "pending") return pollPending(auth)
        // Any other status, such as "revoked", sends nothing and reports offline.
        if (auth.status != "approved") {
            link.online = false
            return false
        }

        val body = HeartbeatRequestDto(
            userCode = auth.userCode,
            deviceCode = auth.deviceCode,
            mode = link.mode(hasCompany = state.myProfile.value.business?.name?.isNotBlank() == true),
            node = state.myNodeId,
        )
        val payload = json.encodeToString(HeartbeatRequestDto.serializer(), body)
        val request = HttpRequest.newBuilder(URI("${CliDefaults.DEVICE_API_BASE}/heartbeat"))
            .header("Content-Type", "application/json; charset=utf-8")
            .POST(HttpRequest.BodyPublishers.ofString(payload))
            .timeout(Duration.ofSeconds(10))
            .build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        // Any reply below 500 counts as reachable, so a 4xx still leaves the link online and only
        // 5xx replies mark it offline.
        link.online = response.statusCode() < 500
        when (response.statusCode()) {
            404, 410 -> {
                println(
                    "evritro daemon: pairing ${auth.userCode} is gone on the server " +
                        "— run `evritro login` again",
                )
                link.revoke()
                // The beat counts as handled, and the auth file now holds "revoked", so later
                // beats stop before sending anything.
                return true
            }
            // other errors leave the auth file alone
            else -> if (response.statusCode() >= 400) return link.online
        }
        // ignoreUnknownKeys lets extra fields in the server reply decode without failing.
        val dto = json.decodeFromString(HeartbeatDto.serializer(), response.body())
        if (dto.status == "revoked") {
            println("evritro daemon: pairing revoked — the paired profile was deleted, this CLI no longer works")
            link.revoke()
            return true
        }
        // App-initiated topic clones: CliCloneSync handles the actual fetch+apply.
        if (dto.cloneReady) {
            cloneSync?.syncIfReady()
        }
        return true
    }

    /** Peeks a pending pairing's status; saves a promotion and reports it. */
    private fun pollPending(auth: CliAuthState): Boolean {
        val request = HttpRequest.newBuilder(
            URI(
                "${CliDefaults.DEVICE_API_BASE}/device/poll" +
                    "?userCode=${auth.userCode}&deviceCode=${auth.deviceCode}",
            ),
        ).timeout(Duration.ofSeconds(10)).GET().build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        link.online = response.statusCode() < 500
        when (response.statusCode()) {
            404, 410 -> {
                println("evritro daemon: pairing ${auth.userCode} expired — run `evritro login` again")
                // A pairing that expired while pending is deleted rather than flipped to
                // "revoked", so the next beat sees no auth and reports unpaired.
                CliPaths.authFile(dataDir).delete()
                return link.online
            }
            else -> if (response.statusCode() >= 400) return link.online
        }
        val dto = json.decodeFromString(DevicePollDto.serializer(), response.body())
        // The file is only rewritten when the status changed, not on every beat. Once it becomes
        // "approved", the next beat sends real heartbeats.
        if (dto.status != auth.status) {
            link.saveAuth(auth.copy(status = dto.status))
            println("evritro daemon: pairing ${auth.userCode} -> ${dto.status}")
        }
        return true
    }
}
