/*
 * Pairs this CLI with a profile through a device-code flow against the relay's HTTP API, saving
 * progress as JSON in the auth file so a later run can pick it up again. login reads the saved
 * state and stops early if it is approved, clears it if revoked, and otherwise either resumes a
 * pending pairing that has a clone key or calls start for fresh codes. It then prints a web link
 * and a QR whose fragment carries the clone key, and polls every three seconds for up to fifteen
 * minutes, saving each status change. An expired code deletes the file and restarts login.
 */
package org.quaveto.evritro.cli

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.SecureRandom
import java.util.Base64
import kotlinx.serialization.json.Json
import org.quaveto.evritro.cli.dto.CliAuthState
import org.quaveto.evritro.cli.dto.DevicePollDto
import org.quaveto.evritro.cli.dto.DeviceStartDto
import org.quaveto.evritro.cli.dto.DeviceStartRequestDto

/**
 * Device-code pairing: `evritro login` requests a pairing code, prints a QR carrying the
 * `#k=<cloneKey>` clone key, and polls until the pairing is approved or revoked. State lives in
 * [CliPaths.authFile].
 *
 * Plain JDK `java.net.http` + kotlinx-serialization — no coroutines: a CLI front-end.
 */
class DeviceAuth(private val dataDir: File) {
    /**
     * ignoreUnknownKeys tolerates extra fields in relay replies, and encodeDefaults makes the auth
     * file hold every CliAuthState field, defaults included.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val http = HttpClient.newHttpClient()

    /** @return process exit code (1 when revoked, otherwise 0). */
    fun login(name: String?): Int {
        val file = CliPaths.authFile(dataDir)
        val existing = readState(file)
        // After deleting the file, existing still holds the revoked state; its status is neither
        // approved nor pending, so the code below goes on to start a fresh pairing.
        if (existing?.status == "revoked") {
            println("pairing ${existing.userCode} was revoked (the paired profile was deleted) — starting a new one")
            file.delete()
        }
        if (existing?.status == "approved") {
            val who = existing.name ?: existing.userCode
            val copy = if (!existing.cloned && existing.cloneKey != null) {
                " — profile copy arrives through `evritro serve`"
            } else {
                ""
            }
            println("already paired as $who$copy")
            return 0
        }

        // a pending pairing with a clone key is resumed instead of starting a new one
        val resume = existing?.takeIf { it.status == "pending" && it.cloneKey != null }
        val auth = resume ?: start(name).also { writeState(file, it) }
        if (resume != null) println("resuming pending pairing ${auth.userCode}")

        val userCode = auth.userCode
        val deviceCode = auth.deviceCode
        var lastStatus = auth.status
        println("scan this QR in the EvriTro app (Settings → Partners → CLI pairing → Scan code)")
        println("or open ${verifyUrl(userCode)} and approve there (code: $userCode — approving on the web pairs without the profile copy)")
        runCatching { print(TerminalQr.render(qrUrl(auth))) } // a failed QR render is not fatal

        // Fifteen minutes is 900,000 ms; since each loop sleeps 3 s before polling, that allows at
        // most about 300 polls.
        val deadline = System.currentTimeMillis() + 15 * 60 * 1000L
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(3000)
            val status =
                try {
                    poll(userCode, deviceCode)
                } catch (e: DeviceGoneException) {
                    println("pairing $userCode expired — starting a new one")
                    file.delete()
                    // Because the file was just deleted, the nested login reads no state and
                    // requests new codes; each expiry nests one more call.
                    return login(name)
                } catch (e: Exception) {
                    // This also swallows HTTP errors of 400 and above from check and JSON decode
                    // failures, so the saved status stays unchanged.
                    continue // transient network hiccup — keep polling
                }
            if (status != lastStatus) {
                lastStatus = status
                // Only a change is written, and the copy keeps userCode, deviceCode and cloneKey
                // from the state that polling started with.
                writeState(file, auth.copy(status = lastStatus))
                println("status: $lastStatus")
            }
            if (lastStatus == "approved") {
                println("paired — this CLI now belongs to your profile; `evritro serve` picks up the profile copy in the background")
                return 0
            }
            if (lastStatus == "revoked") {
                println("pairing revoked — the profile was deleted")
                return 1
            }
        }
        println("still waiting after 15 min — run \"evritro login\" again later to keep waiting, the request is still open")
        return 0
    }

    private fun start(name: String?): CliAuthState {
        val res =
            http.send(
                HttpRequest.newBuilder(URI("${CliDefaults.DEVICE_API_BASE}/device/start"))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(
                        HttpRequest.BodyPublishers.ofString(
                            json.encodeToString(DeviceStartRequestDto.serializer(), DeviceStartRequestDto(name)),
                        ),
                    ).build(),
                HttpResponse.BodyHandlers.ofString(),
            )
        check(res.statusCode() < 400) { "HTTP ${res.statusCode()}: ${res.body()}" }
        val start = json.decodeFromString(DeviceStartDto.serializer(), res.body())
        // Twenty-four random bytes divide evenly into 3-byte groups, so the unpadded URL-safe
        // Base64 key is exactly 32 characters.
        val cloneKey =
            java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also {
                SecureRandom().nextBytes(
                    it,
                )
            })
        return CliAuthState(
            userCode = start.userCode,
            deviceCode = start.deviceCode,
            status = "pending",
            name = name,
            savedAt = System.currentTimeMillis(),
            cloneKey = cloneKey,
        )
    }

    /** @throws DeviceGoneException when the relayer no longer knows the code (404/410). */
    private fun poll(
        userCode: String,
        deviceCode: String,
    ): String {
        val res =
            http.send(
                HttpRequest.newBuilder(
                    URI("${CliDefaults.DEVICE_API_BASE}/device/poll?userCode=$userCode&deviceCode=$deviceCode"),
                ).GET().build(),
                HttpResponse.BodyHandlers.ofString(),
            )
        if (res.statusCode() == 404 || res.statusCode() == 410) throw DeviceGoneException()
        check(res.statusCode() < 400) { "HTTP ${res.statusCode()}: ${res.body()}" }
        return json.decodeFromString(DevicePollDto.serializer(), res.body()).status
    }

    private class DeviceGoneException : Exception()

    /**
     * The web origin is whatever precedes "/cli/api" in DEVICE_API_BASE; if that text is absent,
     * substringBefore returns the whole base unchanged.
     */
    private fun verifyUrl(userCode: String) = "${CliDefaults.DEVICE_API_BASE.substringBefore("/cli/api")}/referral/?cli=$userCode"

    /**
     * The clone key goes in the URL fragment, which browsers do not send to the server; with no
     * clone key the QR is just the verify link.
     */
    private fun qrUrl(auth: CliAuthState) =
        verifyUrl(auth.userCode) + (auth.cloneKey?.let { "#k=$it" }.orEmpty())

    /**
     * A missing file and unreadable JSON both return null, so login treats a corrupt auth file as
     * no pairing at all.
     */
    private fun readState(file: File): CliAuthState? =
        if (file.isFile) {
            try {
                json.decodeFromString(CliAuthState.serializer(), file.readText())
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

    private fun writeState(
        file: File,
        state: CliAuthState,
    ) {
        file.writeText(json.encodeToString(CliAuthState.serializer(), state))
    }
}
