package org.quaveto.evritro.cli

import java.io.File
import java.net.BindException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.AppShutdown
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.vm.AppState

/**
 * The headless node: boots an [AppState], starts the [CliHeartbeat] and the localhost API,
 * and keeps running in [run] until the process is stopped.
 */
@Suppress("SwallowedException")
class Daemon(
    private val dataDir: File,
    private val port: Int,
    private val approver: String? = null,
) {
    fun run() {
        val token = ApiToken.ensure(CliPaths.tokenFile(dataDir))
        // The port goes into the data dir next to the token file.
        CliPaths.portFile(dataDir).writeText(port.toString())

        val link = CliLink(dataDir)
        val cloneSync = CliCloneSync(link)

        // an approved pairing whose profile copy has not arrived yet gets synced right away
        if (link.approved()?.cloned == false) cloneSync.syncIfReady(restartAfter = false)

        val state = AppState { GossipBackedDiscovery() }
        state.boot()

        val heartbeat = CliHeartbeat(dataDir, link, state, cloneSync)
        heartbeat.start()

        val api = LocalApi(port, token, ApiHandlers(state, approver, dataDir, link, heartbeat))
        // A daemon restarted under a profile copy (CliCloneSync.restart) starts while the one it
        // replaces still holds the port for a few seconds.
        val bindBy = System.currentTimeMillis() + PORT_WAIT_MS
        while (runCatching { api.start() }.onFailure { if (it !is BindException || System.currentTimeMillis() > bindBy) throw it }.isFailure) {
            Thread.sleep(PORT_RETRY_MS)
        }

        Runtime.getRuntime().addShutdownHook(
            Thread {
                runCatching {
                    runBlocking {
                        // announceOffline may be unset, in which case nothing is announced;
                        // otherwise it is cut off after BYE_TIMEOUT_MS, and runCatching makes sure
                        // api.stop() still runs if announcing fails.
                        withTimeoutOrNull(BYE_TIMEOUT_MS) { AppShutdown.announceOffline?.invoke() }
                    }
                }
                api.stop()
            },
        )

        runBlocking {
            // The banner waits a fixed 3 s, so it shows whatever boot and the heartbeat have set
            // by then.
            delay(3000)
            println("evritro daemon: node=${state.myNodeId} api=http://127.0.0.1:$port data=$dataDir")
            val auth = link.auth()
            val pairing: String = link.pairing()
            val name = auth?.name?.let { " ($it)" }.orEmpty()
            val hasName = !state.myProfile.value.business?.name.isNullOrBlank()
            println("evritro daemon: pairing=$pairing$name mode=${link.mode(hasName)} online=${link.online}")
            if (link.pairing() != "approved") {
                println("evritro daemon: not paired — run `evritro login` and scan the QR in the app")
            }
            println("evritro daemon: token in ${CliPaths.tokenFile(dataDir)} — Ctrl+C to stop")
        }

        // Joining the current thread never returns, so the only way out is process exit, which
        // runs the shutdown hook above.
        Thread.currentThread().join() // block forever; JVM exits on Ctrl+C
    }

    private companion object {
        /** Cap on announcing "offline" at shutdown so a Ctrl+C exits promptly. */
        const val BYE_TIMEOUT_MS = 3000L

        /** How long a start waits for its port to be released, and how often it tries again. */
        const val PORT_WAIT_MS = 15_000L
        const val PORT_RETRY_MS = 250L
    }
}
