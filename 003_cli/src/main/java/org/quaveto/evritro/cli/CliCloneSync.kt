package org.quaveto.evritro.cli

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.quaveto.evritro.cli.dto.CliAuthState
import org.quaveto.evritro.cli.dto.CloneAckDto
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.importAppData

/**
 * Installs the phone's profile copy into the CLI store once pairing is
 * approved.
 *
 * It fetches the bundle from the device-code backend, imports it with the
 * clone key, acks the transfer, and optionally restarts this process under
 * the new profile.
 */
class CliCloneSync(private val link: CliLink) {

    /**
     * encodeDefaults keeps fields that hold default values in the ack body instead of dropping
     * them.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val http: HttpClient =
        HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()

    /**
     * Runs when saved pairing state holds a key and no copy is installed
     * yet. Returns true once imported. When `restartAfter` is true it starts
     * a fresh copy of this process under the new profile and exits; otherwise
     * it just imports.
     */
    fun syncIfReady(restartAfter: Boolean = true): Boolean {
        // Any missing precondition returns false without network traffic, so callers can invoke
        // this repeatedly.
        val auth = link.approved() ?: return false
        if (auth.cloned) return false
        val key = auth.cloneKey ?: return false
        // Network errors, non-200 replies and empty or oversized bodies all collapse to false;
        // nothing is saved, so a later call retries the fetch.
        val zip = runCatching { fetch(auth.userCode, auth.deviceCode) }.getOrNull() ?: return false
        // Both a thrown import error and a false result count as failure, and the cloned flag
        // stays unset.
        val ok = runCatching {
            runBlocking {
                // Every backup category is restored; progress reports are ignored.
                importAppData(zip, key, BackupCategory.entries.toSet(), { }).ok
            }
        }.getOrDefault(false)
        if (!ok) {
            println("evritro daemon: profile copy could not be imported (wrong key or damaged archive) — pair again with `evritro login`")
            return false
        }
        // A failed ack is ignored: the profile is already imported, and the flag below still
        // records it.
        runCatching { ack(auth.userCode, auth.deviceCode) }
        // Saved before restart(), which exits the process; without this the restarted process
        // would import the copy again.
        link.saveAuth(auth.copy(cloned = true))
        if (!restartAfter) {
            println("evritro daemon: profile copy imported")
            return true
        }
        println("evritro daemon: profile copy imported — restarting under the paired profile")
        restart()
        return true
    }

    /**
     * Returns null for a non-200 status, an empty body or one above CLONE_MAX_BYTES. Transport
     * errors throw and are caught by the caller. The size check runs only after the whole body is
     * in memory.
     */
    private fun fetch(userCode: String, deviceCode: String): ByteArray? {
        val req = HttpRequest.newBuilder(
            URI("${CliDefaults.DEVICE_API_BASE}/clone?userCode=$userCode&deviceCode=$deviceCode")
        )
            .timeout(Duration.ofSeconds(CliDefaults.CLONE_HTTP_TIMEOUT_S))
            .GET()
            .build()
        val res = http.send(req, HttpResponse.BodyHandlers.ofByteArray())
        if (res.statusCode() != 200) return null
        val body = res.body()
        return body.takeIf { it.isNotEmpty() && it.size <= CliDefaults.CLONE_MAX_BYTES }
    }

    private fun ack(userCode: String, deviceCode: String) {
        val req = HttpRequest.newBuilder(URI("${CliDefaults.DEVICE_API_BASE}/clone/ack"))
            .header("Content-Type", CliDefaults.JSON_MIME)
            .POST(HttpRequest.BodyPublishers.ofString(
                json.encodeToString(CloneAckDto.serializer(), CloneAckDto(userCode, deviceCode))
            ))
            .build()
        http.send(req, HttpResponse.BodyHandlers.discarding())
    }

    /**
     * Restarts under the new profile in a fresh process: starts the same
     * command line again (via setsid when available), waits a moment, then
     * exits this process.
     */
    private fun restart() {
        // command() and arguments() are Optionals that can be empty on some platforms; then no
        // relaunch is attempted.
        val handle = ProcessHandle.current().info()
        val cmd = handle.command().orElse(null)
        val args = handle.arguments().orElse(null)
        if (cmd != null && args != null) {
            val direct = listOf(cmd) + args.toList()
            // setsid detaches the new serve from this parent so it outlives us;
            // if setsid is unavailable, fall back to launching it directly.
            runCatching {
                ProcessBuilder(listOf("setsid") + direct).inheritIO().start()
            }.recoverCatching {
                ProcessBuilder(direct).inheritIO().start()
            }.onFailure {
                println("evritro daemon: restart failed ($it) — start `evritro serve` again")
            }
            // Gives the replacement time to start before this process exits. The pause also runs
            // when both launches failed.
            Thread.sleep(RESTART_GRACE_MS)
        } else {
            println("evritro daemon: start `evritro serve` again to use the profile")
        }
        // Reached on every path, so restart() never returns and the caller's final return true is
        // not executed.
        exitProcess(0)
    }

    private companion object {
        /** Pause after launching the replacement before this process exits. */
        const val RESTART_GRACE_MS = 1_500L
    }
}
