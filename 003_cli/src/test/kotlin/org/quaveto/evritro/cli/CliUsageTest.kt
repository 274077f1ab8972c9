/*
 * Runs Cli in this JVM against a temp data dir and captures stderr, to check exit codes and
 * messages. It covers a missing token, a daemon that is set up but stopped, and wrong arguments.
 */
package org.quaveto.evritro.cli

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CliUsageTest {
    private val dir: File = Files.createTempDirectory("cli-usage").toFile()

    @AfterTest
    fun tearDown() {
        dir.deleteRecursively()
    }

    /**
     * System.err is swapped and restored in finally; the !! requires argv to name a known command.
     */
    private fun run(vararg argv: String): Pair<Int, String> {
        val err = ByteArrayOutputStream()
        val old = System.err
        System.setErr(PrintStream(err, true, Charsets.UTF_8))
        try {
            val code = Cli(dir).run(CliCommand.parse(argv.toList())!!, argv.toList())
            return code to err.toString(Charsets.UTF_8)
        } finally {
            System.setErr(old)
        }
    }

    private fun daemonSetUpButStopped() {
        ApiToken.ensure(CliPaths.tokenFile(dir))
        // The port comes from binding port 0 and closing the socket, so no daemon listens on the
        // port written.
        CliPaths.portFile(dir).writeText(ServerSocket(0).use { it.localPort }.toString())
    }

    @Test
    fun withoutATokenTheClientAsksForServe() {
        val (code, err) = run("status")
        // With no token the client exits 1 and points to evritro serve.
        assertEquals(1, code)
        assertTrue("evritro serve" in err)
    }

    @Test
    fun usageMistakesExitTwoBeforeAnyRequest() {
        daemonSetUpButStopped()
        val (code, err) = run("msg", "send", "peer1")
        assertEquals(2, code)
        // The exact usage line is checked; the daemon's port is never contacted.
        assertEquals("usage: evritro msg send <id> <text…>", err.trim())
        assertEquals(2, run("mode", "boss").first)
        assertEquals(2, run("wall", "post").first)
        // A bad mode, a wall post without text and a profile given only --age are all usage
        // mistakes.
        assertEquals(2, run("profile", "--age", "30").first)
    }

    @Test
    fun aStoppedDaemonIsReportedAsNotRunning() {
        daemonSetUpButStopped()
        val (code, err) = run("users", "--online")
        assertEquals(1, code)
        // With a token and a port but nothing listening, the client reports the daemon as not
        // running and exits 1.
        assertTrue("daemon is not running" in err)
    }
}
