/*
 * Starts two daemons with `serve` as separate java processes and pairs each one through `login`
 * against PairingStandIn. Each CLI command then runs in this JVM through Cli, and the test checks
 * its exit code and printed text. The PER_CLASS lifecycle lets the fields and the instance methods
 * marked @BeforeAll and @AfterAll share one set of daemons and servers across all tests. As a
 * result, tests see each other's posts, messages and profile names. Daemon output goes to a
 * per-directory log under root, and some failure messages read that log back.
 */
package org.quaveto.evritro.cli

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.jar.Attributes
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.TestInstance
import org.quaveto.evritro.core.PairResult
import org.quaveto.evritro.data.reopenLocalStore
import org.quaveto.evritro.vm.testNode
import org.quaveto.evritro.vm.testProfile
import org.quaveto.evritro.stubs.meshnode.MeshnodeServer
import org.quaveto.evritro.stubs.pairing.PairingStandIn

/**
 * Every CLI command through [Cli] against two running daemons (`serve`, each its own JVM so each
 * has its own data dir and can be stopped), paired through `login` and found through the
 * meshnode stand-in, all on 127.0.0.1.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CliEndToEndTest {
    /**
     * Both servers start when the instance is built; with PER_CLASS there is one instance, so all
     * tests share one pair of servers.
     */
    private val pairing = PairingStandIn().start()
    private val mesh = MeshnodeServer().start()
    /**
     * root holds each node's data dir, the daemon logs, the photo and the registry dir passed to
     * the daemons; stop deletes all of it.
     */
    private val root = Files.createTempDirectory("cli-e2e").toFile()
    private val one = File(root, "one").apply { mkdirs() }
    private val two = File(root, "two").apply { mkdirs() }
    /**
     * Every started daemon is kept here so that stop can destroy it, including the one started by
     * the profile-copy test.
     */
    private val daemons = ArrayList<Process>()
    /**
     * The value evritro.deviceApi had before this class ran; stop restores it, or clears the
     * property when this is null.
     */
    private var previousApi: String? = null
    private lateinit var idOne: String
    private lateinit var idTwo: String

    @BeforeAll
    fun serveAndLogin() {
        // The property is set for this JVM before login runs, while the daemons receive the same
        // value through -D in serve.
        previousApi = System.getProperty("evritro.deviceApi")
        System.setProperty("evritro.deviceApi", pairing.base)
        // Both dirs are paired before their daemons start.
        login(one)
        login(two)
        daemons += serve(one)
        daemons += serve(two)
        // nodeId polls status until a node line appears, so it also waits for each daemon to come
        // up.
        idOne = nodeId(one)
        idTwo = nodeId(two)
        // Nearby lists show complete profiles only: a name and a photo.
        val photo = File(root, "photo.png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Each node is named after its dir, "one" or "two"; the wall test relies on the name "one
        // (me)".
        for (dir in listOf(one, two)) assertEquals(0, cli(dir, "profile", "--name", dir.name, "--photo", photo.path).first)
    }

    @AfterAll
    fun stop() {
        // After destroy, each process is waited on for up to ten seconds before the servers stop
        // and root is deleted.
        daemons.forEach { it.destroy(); it.waitFor(10, TimeUnit.SECONDS) }
        pairing.stop()
        mesh.stop()
        previousApi?.let { System.setProperty("evritro.deviceApi", it) } ?: System.clearProperty("evritro.deviceApi")
        root.deleteRecursively()
    }

    @Test
    fun statusShowsTheApprovedPairing() {
        val (code, out) = cli(one, "status")
        assertEquals(0, code)
        assertTrue("pairing     approved" in out, out)
    }

    @Test
    fun modeFallsBackToPersonalWithoutCompanyOrWorkerCard() {
        val (code, out) = cli(one, "mode", "company")
        assertEquals(0, code)
        // company is requested, but node one has neither a company nor a worker card, so the
        // command exits 0 and reports personal.
        assertTrue(out.startsWith("mode        personal"), out)
    }

    @Test
    fun usersListsTheNodesNearby() {
        // Each direction gets up to 60 s for the other node to show up in users.
        waitFor(60_000) { cli(one, "users").second.takeIf { idTwo in it } }
        waitFor(60_000) { cli(two, "users").second.takeIf { idOne in it } }
    }

    @Test
    fun wallPostShowsOnTheOtherNodesWallAndByNameOnItsOwn() {
        val text = "hello wall ${UUID.randomUUID()}"
        // The text is split into words, so wall post receives several positionals, as a shell
        // would pass them.
        assertEquals(0, cli(one, "wall", "post", *text.split(" ").toTypedArray()).first)
        waitFor { cli(two, "wall", "list").second.takeIf { text in it } }
        // Lines are paired with the line that follows them, and the line before the one holding
        // the text is taken as the post's header.
        val own = cli(one, "wall", "list").second.lines().zipWithNext().first { text in it.second }.first
        assertTrue(own.endsWith("one (me)  "), own)
        // The wall is no conversation.
        assertFalse("  public  " in cli(one, "msg", "list").second)
    }

    @Test
    fun wallDeleteTakesThePostOff() {
        val text = "gone soon ${UUID.randomUUID()}"
        assertEquals(0, cli(one, "wall", "post", *text.split(" ").toTypedArray()).first)
        // The post id is the second field of the header line when it is split on two spaces.
        val id = cli(one, "wall").second.lines().zipWithNext().first { text in it.second }.first.split("  ")[1]
        assertEquals(0, cli(one, "wall", "delete", id).first)
        assertFalse(text in cli(one, "wall", "list").second)
    }

    @Test
    fun msgSendArrivesAndMsgReadClearsUnread() {
        val text = "hi ${UUID.randomUUID()}"
        assertEquals(0, cli(one, "msg", "send", idTwo, *text.split(" ").toTypedArray()).first)
        // Delivery to node two may take up to two minutes.
        waitFor(120_000) { cli(two, "msg", "list", "--unread").second.takeIf { text in it } }
        assertEquals(0, cli(two, "msg", "read", idOne).first)
        assertTrue(text in cli(two, "msg", "list", "--from", idOne).second)
        val unread = cli(two, "msg", "list", "--unread").second
        // On failure the message includes the last 4000 characters of node two's daemon log.
        assertFalse(text in unread, unread + "\n" + File(root, "two.log").readText().takeLast(4000))
        // The read chat is not left open: a later message counts as unread again.
        val later = "later ${UUID.randomUUID()}"
        assertEquals(0, cli(one, "msg", "send", idTwo, *later.split(" ").toTypedArray()).first)
        waitFor(120_000) { cli(two, "msg", "list", "--unread").second.takeIf { later in it } }
        assertFalse(text in cli(two, "msg", "list", "--unread").second)
    }

    /** `login` approved in the app from the scanned code, whose clone key brings the app's profile copy. */
    @Test
    fun aProfileCopyFromTheAppRestartsTheDaemonUnderIt() {
        val three = File(root, "three").apply { mkdirs() }
        // A short command line, as README's jar gives, is what the daemon starts again.
        val cpJar = File(root, "cp.jar").also { f ->
            val mf = Manifest().apply {
                mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0"
                mainAttributes[Attributes.Name.CLASS_PATH] = System.getProperty("java.class.path")
                    .split(File.pathSeparator).joinToString(" ") { File(it).toURI().toString() }
            }
            JarOutputStream(f.outputStream(), mf).close()
        }
        // This daemon uses the manifest-only jar as its class path, unlike the other two.
        daemons += serve(three, cpJar.path)
        // login blocks until it is approved, so it runs on another thread while the test acts as
        // the app.
        val login = CompletableFuture.supplyAsync { DeviceAuth(three).login("three") }
        // The test waits until login has saved its auth state, which carries the user code and the
        // clone key used below.
        val auth = waitFor { CliLink(three).auth() }
        // These properties are set for the app node built in this JVM, and the finally block puts
        // the values saved here back.
        val keys = listOf("evritro.standIn", "evritro.meshnode", "evritro.disco.bind", "evritro.lan.host", "evritro.dataDir")
        val before = keys.associateWith { System.getProperty(it) }
        System.setProperty("evritro.standIn", "http://127.0.0.1:${pairing.port}")
        System.setProperty("evritro.meshnode", "http://127.0.0.1:${mesh.port}")
        System.setProperty("evritro.disco.bind", "127.0.0.1")
        System.setProperty("evritro.lan.host", "127.0.0.1")
        val app = testNode(File(root, "app"))
        // The copy is exported from the process's shared store, as in the app: here the app node's.
        reopenLocalStore()
        try {
            runBlocking {
                app.state.boot()
                app.state.ready.first { it }
                app.state.saveMyProfile(testProfile(app.state, "Dana")).join()
                // The code puts the user code in the query and the clone key in the fragment; the
                // app must answer CLI_PAIRED.
                assertEquals(PairResult.CLI_PAIRED, app.state.pairFromCode("${pairing.base}/referral/?cli=${auth.userCode}#k=${auth.cloneKey}"))
            }
            // login exits with 0 once the app's approval has gone through.
            assertEquals(0, login.get(30, TimeUnit.SECONDS))
            // The daemon's next heartbeat fetches the copy, imports it and starts itself again.
            waitFor(150_000) { File(root, "three.log").readText().takeIf { "restarting under the paired profile" in it } }
            // After the restart, status shows the name from the app's profile.
            waitFor(60_000) { cli(three, "status").second.takeIf { "name        Dana" in it } }
        } finally {
            runBlocking { app.close() }
            reopenLocalStore()
            before.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
            // Any process whose arguments contain three's path is destroyed, which also covers a
            // restarted daemon missing from daemons.
            ProcessHandle.allProcesses().filter { p -> p.info().arguments().orElse(emptyArray()).contains(three.path) }
                .forEach { it.destroy() }
        }
    }

    @Test
    fun profileSetsTheName() {
        assertEquals(0, cli(two, "profile", "--name", "Bea", "--age", "30").first)
        // Because state is shared across tests, this also renames node two for any test that runs
        // after it.
        assertTrue("name        Bea" in cli(two, "status").second)
    }

    @Test
    fun msgSendWithoutTextIsAUsageMistake() {
        // Exit code 2 marks a usage mistake, here a send with no text after the id.
        assertEquals(2, cli(one, "msg", "send", idTwo).first)
    }

    /** `login`, approved as the app approves a typed code. */
    private fun login(dir: File) {
        val login = CompletableFuture.supplyAsync { DeviceAuth(dir).login(dir.name) }
        val code = waitFor { CliLink(dir).auth()?.userCode }
        // The approval is a POST of the user code to the pairing server's device approve endpoint,
        // as the app would send for a typed code.
        val approve = HttpRequest.newBuilder(URI("${pairing.base}/device/approve"))
            .POST(HttpRequest.BodyPublishers.ofString("""{"userCode":"$code","node":"app-node"}""")).build()
        HttpClient.newHttpClient().send(approve, HttpResponse.BodyHandlers.discarding())
        assertEquals(0, login.get(30, TimeUnit.SECONDS))
    }

    private fun serve(dir: File, cp: String = System.getProperty("java.class.path")): Process {
        // A free loopback port is found by binding port 0 and closing the socket; the daemon then
        // binds that port.
        val port = ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        // The daemons run on the same java binary as this JVM.
        val java = File(System.getProperty("java.home"), "bin/java").path
        return ProcessBuilder(
            java, "-cp", cp,
            "-Devritro.deviceApi=${pairing.base}", "-Devritro.meshnode=http://127.0.0.1:${mesh.port}",
            "-Devritro.disco.bind=127.0.0.1", "-Devritro.lan.host=127.0.0.1",
            "-Devritro.standIn=http://127.0.0.1:${pairing.port}", "-Diroh.stub.registry=${File(root, "iroh")}",
            "org.quaveto.evritro.cli.MainKt", "serve", "--port", "$port", "--data-dir", dir.path,
        ).redirectErrorStream(true).redirectOutput(File(root, "${dir.name}.log")).start()
    }

    /**
     * Polls status for up to 60 s until a line starting with "node" has non-empty text after that
     * word.
     */
    private fun nodeId(dir: File): String = waitFor(60_000) {
        cli(dir, "status").second.lines().firstOrNull { it.startsWith("node") }?.substringAfter("node")?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    /** Runs one command as `main` would, returning its exit code and what it printed. */
    private fun cli(dir: File, vararg argv: String): Pair<Int, String> {
        val out = ByteArrayOutputStream()
        val before = System.out
        // System.out is process-wide, so it is swapped under a class-wide lock and restored in
        // finally; this keeps concurrent calls from capturing each other's output.
        val code = synchronized(CliEndToEndTest::class) {
            System.setOut(PrintStream(out, true, Charsets.UTF_8))
            try {
                // The !! means argv must name a known command; an unknown verb throws here instead
                // of returning a code.
                Cli(dir).run(CliCommand.parse(argv.toList())!!, argv.toList())
            } finally {
                System.setOut(before)
            }
        }
        return code to out.toString(Charsets.UTF_8)
    }

    /**
     * Calls read every 200 ms and returns its first non-null value; once ms milliseconds have
     * passed, it throws IllegalStateException with "timed out".
     */
    private fun <T : Any> waitFor(ms: Long = 30_000, read: () -> T?): T {
        val deadline = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < deadline) {
            read()?.let { return it }
            Thread.sleep(200)
        }
        error("timed out")
    }
}
