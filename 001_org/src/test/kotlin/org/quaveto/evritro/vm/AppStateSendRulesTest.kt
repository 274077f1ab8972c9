package org.quaveto.evritro.vm

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.p2p.IrohP2PEngine
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * The rules a file send and a role certificate rest on, on a node that has not started: a file
 * over the limit is refused before anything else, a peer never heard of is unknown, and a role
 * certificate that names another key, has expired or is not signed by a trusted key grants
 * nothing.
 */
class AppStateSendRulesTest {
    private fun withState(block: suspend (AppState) -> Unit) {
        val dir = Files.createTempDirectory("appstate-rules").toFile()
        val before = System.getProperty("evritro.dataDir")
        System.setProperty("evritro.dataDir", dir.absolutePath)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            val state = AppState(
                scope = scope,
                eng = IrohP2PEngine(identityFile = File(dir, "identity.key")),
                store = DbLocalStore(),
            ) { GossipBackedDiscovery(File(dir, "disco.key")) }
            runBlocking { block(state) }
        } finally {
            runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }
            if (before == null) System.clearProperty("evritro.dataDir") else System.setProperty("evritro.dataDir", before)
            dir.deleteRecursively()
        }
    }

    @Test
    fun aFileOverTheLimitIsTooBigAndAPeerNeverHeardOfIsUnknown() = withState { state ->
        assertEquals(AppState.FileSendResult.TOO_BIG, state.sendFile("peer", "big.bin", ByteArray(32 * 1024 * 1024 + 1)))
        assertEquals(AppState.FileSendResult.UNKNOWN_PEER, state.sendFile("peer", "small.bin", ByteArray(10)))
    }

    @Test
    fun aRoleCertificateGrantsNothingUnlessItNamesTheKeyIsFreshAndTrusted() = withState { state ->
        val key = "a".repeat(64)
        val future = nowMillis() + 86_400_000L
        val p = state.myProfile.value.copy(pubKey = key)
        fun cert(pub: String, expires: Long) = "v1|$pub|promo|$expires|${"0".repeat(128)}"
        // Another key's certificate.
        assertEquals(AppRole.NORMAL, state.roleOf(p.copy(roleCert = cert("b".repeat(64), future))))
        // Expired.
        assertEquals(AppRole.NORMAL, state.roleOf(p.copy(roleCert = cert(key, nowMillis() - 1))))
        // Fresh and for this key, but no trusted key signed it.
        assertEquals(AppRole.NORMAL, state.roleOf(p.copy(roleCert = cert(key, future))))
        assertEquals(AppRole.NORMAL, state.roleOf(p.copy(roleCert = "garbage")))
    }
}
