/*
 * Checks how DeviceAuth.login behaves in three cases: a fresh pairing that the app approves, a
 * saved approved pairing, and a saved revoked pairing. Each test gets a fresh temp directory for
 * the CliLink state and has evritro.deviceApi set to the base of a new PairingStandIn. That
 * property is JVM-wide, so tearDown clears it after every test. The tests read saved state from
 * disk with waitFor while login runs on another thread.
 */
package org.quaveto.evritro.cli

import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import org.quaveto.evritro.cli.dto.CliAuthState
import org.quaveto.evritro.stubs.pairing.PairingStandIn

class DeviceAuthTest {
    private lateinit var stub: PairingStandIn
    private lateinit var dir: File

    @BeforeTest
    fun setUp() {
        stub = PairingStandIn().start()
        System.setProperty("evritro.deviceApi", stub.base)
        dir = Files.createTempDirectory("cli-login").toFile()
    }

    @AfterTest
    fun tearDown() {
        stub.stop()
        System.clearProperty("evritro.deviceApi")
        dir.deleteRecursively()
    }

    @Test
    fun loginReportsPairedOnceTheAppApprovesTheCode() {
        // login blocks while it polls, so it runs on a pool thread and the test approves the code
        // in the meantime.
        val login = CompletableFuture.supplyAsync { DeviceAuth(dir).login("build box") }
        // The pending pairing is saved before polling; its code is what the user types into the app.
        val code = waitFor { CliLink(dir).auth()?.userCode }
        val approve = HttpRequest.newBuilder(URI("${stub.base}/device/approve"))
            .POST(HttpRequest.BodyPublishers.ofString("""{"userCode":"$code","node":"phone-node"}""")).build()
        assertEquals(200, HttpClient.newHttpClient().send(approve, HttpResponse.BodyHandlers.ofString()).statusCode())

        // login returns 0 once it is paired. get throws if login has not finished within 30
        // seconds.
        assertEquals(0, login.get(30, TimeUnit.SECONDS))
        val saved = CliLink(dir).approved()!!
        assertEquals(code, saved.userCode)
        assertEquals("build box", saved.name)
    }

    @Test
    fun anApprovedPairingAsksNoServer() {
        // Nothing listens on this port, so any request would fail.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("evritro.deviceApi", "http://127.0.0.1:$closed/cli/api")
        val state = CliAuthState("ABCD-EFGH", "dev", "approved", "box", savedAt = 1, cloneKey = "k")
        CliLink(dir).saveAuth(state)

        assertEquals(0, DeviceAuth(dir).login(null))
        assertEquals(state, CliLink(dir).auth())
    }

    @Test
    fun aRevokedPairingStartsAFreshCode() {
        CliLink(dir).saveAuth(CliAuthState("ABCD-EFGH", "dev", "revoked", savedAt = 1))
        // runCatching swallows whatever the interrupt makes login throw. The daemon flag keeps a
        // thread that outlives join(5_000) from holding the JVM open.
        val login = Thread { runCatching { DeviceAuth(dir).login(null) } }.apply { isDaemon = true; start() }
        try {
            val fresh = waitFor { CliLink(dir).auth()?.takeIf { it.status == "pending" } }
            assertNotEquals("ABCD-EFGH", fresh.userCode)
        } finally {
            // the poll loop's sleep ends on the interrupt
            login.interrupt()
            login.join(5_000)
        }
    }

    /**
     * Calls read every 50 ms and returns its first non-null value. After about ten seconds, error
     * throws IllegalStateException.
     */
    private fun <T : Any> waitFor(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            read()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }
}
