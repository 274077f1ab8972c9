/*
 * Builds one AppState by hand, with its own identity in a temporary data directory, plus a second
 * engine whose identity signs an announce. acceptAnnounce is then given four announces: the signed
 * one, a copy with a changed name, a copy without a signature, and the original after its node is
 * banned. Only the first is accepted. In finally, the coroutine scope is cancelled, the
 * data-directory property is restored, and the temporary directory is deleted.
 */
package org.quaveto.evritro.vm

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider
import org.quaveto.evritro.p2p.IrohP2PEngine
import org.quaveto.evritro.ui.preview.PreviewDiscovery
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Which announces from discovery a node takes in: signed by their node, not altered, not banned. */
class AnnounceTrustTest {
    @Test
    fun onlyAnUnalteredAnnounceSignedByItsNodeAndNotBannedIsAccepted() {
        val root = Files.createTempDirectory("trust").toFile()
        // The previous value is kept, so finally can put it back or clear it and leave other tests
        // unaffected.
        val before = System.getProperty("evritro.dataDir")
        System.setProperty("evritro.dataDir", File(root, "me").absolutePath)
        // SupervisorJob keeps one failing child from cancelling the node's other jobs.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            val me = AppState(
                scope = scope,
                eng = IrohP2PEngine(identityFile = File(root, "me/identity.key")),
                store = DbLocalStore(),
                locationProvider = object : LocationProvider {
                    // This location provider never reports a location.
                    override suspend fun current(): GeoPoint? = null
                },
            ) { PreviewDiscovery() }
            // A separate identity file gives the other engine a key different from the one used by
            // me.
            val other = IrohP2PEngine(identityFile = File(root, "other/identity.key"))
            val node = other.localNodeId()!!
            val signed = other.signAnnounce(
                Announce(nodeId = node, displayName = "Bob", loc = CoarseLocation("u2fkbh"), ts = nowMillis()),
            )
            runBlocking {
                // Each call gets its own empty map, so no call's result can depend on what an
                // earlier call put there.
                assertTrue(me.acceptAnnounce(signed, mutableMapOf()))
                // A name changed on the way no longer matches the signature.
                assertFalse(me.acceptAnnounce(signed.copy(displayName = "Mallory"), mutableMapOf()))
                // An announce with its signature removed is refused as well.
                assertFalse(me.acceptAnnounce(signed.copy(sig = null), mutableMapOf()))
                // Banning the node turns away the same announce that was accepted before.
                me.banned += node
                assertFalse(me.acceptAnnounce(signed, mutableMapOf()))
            }
        } finally {
            // Cancels the scope and waits for every job started in it before the directory is
            // deleted.
            runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }
            if (before == null) System.clearProperty("evritro.dataDir") else System.setProperty("evritro.dataDir", before)
            root.deleteRecursively()
        }
    }
}
