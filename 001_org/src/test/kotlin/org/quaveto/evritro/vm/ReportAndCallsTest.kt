/*
 * The report test points StandIn.PROPERTY at a local OutsideStandIn through withNodes' extra map,
 * which wins over the closed default port because it is added last. It fills the form in order
 * (kind, draft, shot), sends it, and reads the single JSON report the backend recorded. It then
 * rebuilds the signed bytes with reportAuthSig and checks the sig field against the node's key
 * through eventManager.
 */
package org.quaveto.evritro.vm

import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.quaveto.evritro.core.IncidentKind
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.incidentMailSubject
import org.quaveto.evritro.core.reportAuthSig
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.ui.StartCallAction

/**
 * A problem report written in the form goes to the report backend (its stand-in on 127.0.0.1)
 * signed by the node, and the form is cleared; a call started on the desktop dials nothing.
 */
class ReportAndCallsTest {
    @Test
    fun aSpamReportReachesTheReportBackendSignedByTheNode() {
        // Started first so its port can go into the node settings; stopped in finally even if the
        // body fails.
        val backend = OutsideStandIn().start()
        try {
            withNodes(1, mapOf(StandIn.PROPERTY to "http://127.0.0.1:${backend.port}")) { (a), _ ->
                bootAll(listOf(a), listOf("Alice"))
                val s = a.state
                val shot = byteArrayOf(1, 2, 3, 4)
                s.updateReportKind(IncidentKind.ContentRemoval).join()
                s.updateReportDraft("Spam on the wall", "Bob posts ads every minute").join()
                s.addReportShot(shot)
                s.sendReport("Public wall").join()

                // The backend is read right after join, so the report must already be recorded
                // when sendReport's job completes.
                assertEquals(1, backend.reports.size)
                val r = backend.reports.single()
                fun field(k: String) = r.getValue(k).jsonPrimitive.content
                assertEquals(s.myNodeId, field("node"))
                assertEquals(incidentMailSubject(IncidentKind.ContentRemoval, "Spam on the wall"), field("subject"))
                // Text layout: the draft body, a blank line, "---", then the context passed to
                // sendReport.
                assertTrue(field("text").startsWith("Bob posts ads every minute\n\n---\nPublic wall\n"))
                assertTrue("incident content-removal" in field("text"))
                val shots = r.getValue("shots").jsonArray.map { it.jsonPrimitive.content }
                // Shots travel as standard Base64 of the raw bytes; for example, bytes 1, 2, 3, 4
                // give "AQIDBA==".
                assertEquals(listOf(Base64.getEncoder().encodeToString(shot)), shots)
                // The signature covers node, time, subject, text and shots, by the node key.
                var signed = ByteArray(0)
                // The signer lambda only captures the bytes reportAuthSig hands it; its returned
                // text is not used.
                reportAuthSig(s.myNodeId, r.getValue("ts").jsonPrimitive.long, field("subject"), field("text"), shots) {
                    signed = it
                    ""
                }
                assertTrue(s.eventManager.verifyProfileSig(s.myNodeId, signed, field("sig")))

                // A successful send clears the title, the body and the shots.
                assertEquals("", s.reportTitle.value)
                assertEquals("", s.reportBody.value)
                assertTrue(s.reportShots.value.isEmpty())
            }
        } finally {
            backend.stop()
        }
    }

    @Test
    fun aCallStartedOnTheDesktopDialsNothing() = twoNodes { a, b ->
        StartCallAction(a.state, b.state.myNodeId)()
        a.state.startMultichat("Friends")
        assertNull(a.state.activeCall.value)
    }
}
