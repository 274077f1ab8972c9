/*
 * Exercises the taxi dialogs across two local nodes and checks what reaches the other side. In the
 * request test, a start is typed and a destination is picked from the OutsideStandIn's search
 * hits; the test then waits for the other node's public feed to show the ride with its
 * coordinates. In the driver test, a ride is posted directly and shown in the route map on the
 * other node. Driver mode is switched on mid-test, and a typed price must arrive as an offer
 * message. The invoice preview test needs no node and only counts its callbacks.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.vm.twoNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The taxi dialogs on two nodes on this machine; every outside lookup (address search, map
 * tiles, routes) goes to a closed port on 127.0.0.1 and finds nothing.
 */
@OptIn(ExperimentalTestApi::class)
class TaxiDialogsTest {
    /**
     * Shared by the tests that must work without any outside data.
     */
    private val offline = mapOf(StandIn.PROPERTY to "http://127.0.0.1:9")

    // The destination is picked from the address search's hits (the outside stand-in's data).
    @Test
    fun theRequestDialogPostsARideTheOtherNodeSees() {
        // The actual port is read back from outside.port when the nodes are configured.
        val outside = OutsideStandIn(port = 0).start()
        try {
            twoNodes(mapOf(StandIn.PROPERTY to "http://127.0.0.1:${outside.port}")) { a, b ->
                val aId = a.state.myNodeId
                var dismissed = false
                runComposeUiTest {
                    // As the taxi screen's button opens it.
                    setContent { TaxiRequestDialog(a.state) { dismissed = true } }
                    // The first field is the start and the second is the destination search, as
                    // the assertions on from and to below show.
                    val fields = onAllNodes(hasSetTextAction())
                    fields[0].performTextReplacement("Náměstí Míru")
                    fields[1].performTextReplacement("Staromest")
                    // The typed text has no diacritics, so the hit is found by the accented name;
                    // the wait allows for the search round trip.
                    waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Staroměstské", substring = true).fetchSemanticsNodes().isNotEmpty() }
                    // The first matching node is clicked; picking it sets the destination name and
                    // the coordinates checked below.
                    onAllNodesWithText("Staroměstské", substring = true)[0].performClick()
                    onNodeWithTag("taxiRequestSend").performClick()
                    // Sending closes the dialog through its dismiss callback, which is the signal
                    // that the post went out.
                    waitUntil(timeoutMillis = 20_000) { dismissed }
                }
                // first suspends until node b holds the ride; single then fails if a sent more
                // than one taxi post.
                val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId && it.taxi != null } }
                    .single { it.from == aId && it.taxi != null }
                assertEquals("Náměstí Míru", post.taxi!!.from)
                assertTrue(post.taxi!!.to.startsWith("Staroměstské náměstí"), post.taxi!!.to)
                // The latitude comes from the picked search hit, not from the typed text.
                assertEquals(50.087, post.taxi!!.toLat)
                assertTrue(post.text!!.contains("Náměstí Míru") && post.text!!.contains("Staroměstské"), post.text)
                // The own request is kept in the sender's taxi history.
                assertTrue(a.state.taxiHistory.value.any { it.id == post.publicUuid && it.offeredTo == null })
            }
        } finally {
            outside.stop()
        }
    }

    @Test
    fun aDriverOffersAPriceFromTheRouteMapAndTheOfferIsOnlyForDriverMode() = twoNodes(offline) { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        // The ride is posted without the dialog and departs ten minutes from now, at 600,000 ms
        // past the current time.
        a.state.sendPublic("Taxi", taxi = TaxiRide("Anděl", "Dejvice", nowMillis() + 600_000L)).join()
        val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId && it.taxi != null } }
            .first { it.from == aId && it.taxi != null }
        var sent = false
        var open = true
        runComposeUiTest {
            setContent {
                // The dialog is composed only while open is true; onDismiss clears it, so the
                // final wait can see the dialog gone.
                if (open) TaxiRouteMapDialog(
                    state = b.state, ride = post.taxi!!, posterId = post.from, postUuid = post.publicUuid,
                    ownBroadcast = false, offerSent = sent, onOfferSent = { sent = true }, onDismiss = { open = false },
                )
            }
            // Driver mode is off: the request is only shown, no offer can be made.
            waitForIdle()
            onNodeWithTag("taxiOfferSend").assertDoesNotExist()
            // Switching driver mode on is what makes the offer controls appear; runBlocking waits
            // until the setting's job has finished.
            runBlocking { b.state.setTaxiDriver(true).join() }
            // The price field appears only after recomposition, so the wait is for any text field
            // to exist.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            // The first text field is taken as the price; 320 must come back verbatim in the
            // offer.
            onAllNodes(hasSetTextAction())[0].performTextReplacement("320")
            onAllNodesWithText("Confirm").fetchSemanticsNodes().isNotEmpty().let { assertTrue(it) }
            onNodeWithTag("taxiOfferSend").performClick()
            // Both the sent callback and the dismissal must have happened.
            waitUntil(timeoutMillis = 20_000) { sent && !open }
        }
        val offer = runBlocking {
            // a's conversation with b is polled every 100 ms until a taxi offer message is in it.
            var got = a.state.conversationHistory(bId).firstOrNull { it.kind == MsgKinds.MSG_KIND_TAXI_OFFER }
            while (got == null) {
                kotlinx.coroutines.delay(100)
                got = a.state.conversationHistory(bId).firstOrNull { it.kind == MsgKinds.MSG_KIND_TAXI_OFFER }
            }
            got
        }
        // The offer points back at the post it answers and carries the typed price as text.
        assertEquals(post.publicUuid, offer.taxi?.postId)
        assertEquals("320", offer.taxi?.price)
        // The driver keeps the offer until the passenger answers.
        assertTrue(b.state.taxiHistory.value.any { it.id == "offer:${post.publicUuid}" && it.offeredTo == aId })
    }

    @Test
    fun theInvoicePreviewSharesAndCloses() {
        var shared = 0
        var closed = false
        runComposeUiTest {
            // The dialog gets a few bytes as its PDF and two callbacks that only record that they
            // ran.
            setContent { InvoicePreviewDialog(pdf = "%PDF-1.4".encodeToByteArray(), onShare = { shared++ }, onDismiss = { closed = true }) }
            // The first Share node is clicked in case the text appears more than once; shared must
            // then be exactly one.
            onAllNodesWithText("Share")[0].performClick()
            waitForIdle()
            assertEquals(1, shared)
            onAllNodesWithText("Close")[0].performClick()
            waitUntil(timeoutMillis = 5_000) { closed }
        }
    }
}
