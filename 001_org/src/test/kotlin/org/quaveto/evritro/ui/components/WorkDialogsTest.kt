/*
 * Composes the work, ticket, demo and paid-feature dialogs with the callbacks their screens pass,
 * then checks what confirming does. Visibility flags are held in mutableStateOf, so a callback
 * that hides a dialog recomposes the test content. The job tests run on one booted node and read
 * results from its public posts; the ticket test needs two nodes, one that orders and one that
 * verifies. The demo test changes global DemoMode values and restores them in finally, so later
 * tests see the normal tier.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close
import evritro.shared.generated.resources.demo_button
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.DemoMode
import org.quaveto.evritro.core.DemoTier
import org.quaveto.evritro.core.JOB_EMPLOYEE
import org.quaveto.evritro.core.JOB_PROVIDER
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.OrderLine
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** The work and pay dialogs, each opened as its screen opens it, and what their confirm does. */
@OptIn(ExperimentalTestApi::class)
class WorkDialogsTest {
    /**
     * Boots the single node and suspends until ready is true before the body runs.
     */
    private fun oneNode(body: suspend (AppState) -> Unit) = withNodes(1) { (n), _ ->
        n.state.boot()
        n.state.ready.first { it }
        body(n.state)
    }

    @Test
    fun theNewJobDialogPublishesAJobOnlyOnceItHasATitle() = oneNode { state ->
        var showNew by mutableStateOf(true)
        runComposeUiTest {
            setContent { if (showNew) NewJobDialog(state, true, { showNew = false }, { showNew = false }) }
            // Without a title nothing goes out and the dialog stays.
            onNodeWithTag("newJobSend").performClick()
            waitForIdle()
            assertTrue(showNew)
            onNodeWithTag("newJobTitle").performTextInput("Číšník")
            onNodeWithTag("newJobPlace").performTextInput("Praha 2")
            onNodeWithTag("newJobSend").performClick()
            waitForIdle()
            assertFalse(showNew)
        }
        // The job is read back from the node's own feed; single fails if the dialog published it
        // twice.
        val post = state.publicPosts.first { posts -> posts.any { it.job?.title == "Číšník" } }
            .single { it.job?.title == "Číšník" }
        val job = post.job!!
        // The dialog, opened with true, must publish an employee job with the typed place and its
        // own postId.
        assertEquals(JOB_EMPLOYEE, job.kind)
        assertEquals("Praha 2", job.place)
        assertNotNull(job.postId)
        assertTrue(state.isMe(post.from))
    }

    @Test
    fun theSlotsDialogRepublishesOwnPostWithThePickedSlot() = oneNode { state ->
        val postId = randomId()
        // join waits until the post is sent, so publicPosts already holds it on the next line.
        state.sendPublic("Hlídání psů", job = JobPost(JOB_PROVIDER, "Hlídání psů", postId = postId)).join()
        val post = state.publicPosts.value.single { it.job?.postId == postId }
        var open by mutableStateOf(true)
        runComposeUiTest {
            setContent { if (open) JobSlotsDialog(state = state, post = post, onDismiss = { open = false }) }
            // jobSlotDay1 is tomorrow, as the expected time below shows, and 09:00 is the slot
            // picked on that day.
            onNodeWithTag("jobSlotDay1").performClick()
            onNodeWithTag("jobSlot09:00").performClick()
            onNodeWithTag("jobSlotsSave").performClick()
            waitForIdle()
            assertFalse(open)
        }
        val zone = ZoneId.systemDefault()
        // Tomorrow at 09:00 in the system zone, in epoch milliseconds; in a zone at UTC+1, for
        // example, this is 08:00 UTC.
        val nine = LocalDate.now(zone).plusDays(1).atTime(9, 0).atZone(zone).toInstant().toEpochMilli()
        // Waiting for a post with a new publicUuid avoids reading the old post before the
        // republish lands.
        until { state.publicPosts.value.any { it.job?.postId == postId && it.publicUuid != post.publicUuid } }
        val now = state.publicPosts.value.filter { it.job?.postId == postId }
        // Exactly one post with this postId must remain, holding only the picked slot, so the
        // republish replaces the old post.
        assertEquals(listOf(listOf(nine)), now.map { it.job!!.slots })
    }

    @Test
    fun aTicketCodeTypedByTheBusinessFindsTheCustomersOrder() = twoNodes { a, b ->
        val order = OrderPayload(id = randomId(), lines = listOf(OrderLine("t1", "Vstupenka", 1, "200", "CZK")), total = "200 CZK")
        a.state.sendOrder(b.state.myNodeId, "Objednávka", order).join()
        // until retries until b has stored the order sent by a.
        until { b.state.loadOrders().any { it.order.id == order.id } }
        var manualEntry by mutableStateOf(true)
        var typed: String? = null
        runComposeUiTest {
            setContent {
                // onSubmit hands out the raw typed text; the test parses it itself below.
                if (manualEntry) TicketManualCodeDialog(onDismiss = { manualEntry = false }, onSubmit = { code ->
                    manualEntry = false
                    typed = code
                })
            }
            onNodeWithTag("ticketCode").performTextInput("evritro-ticket:${order.id}")
            onNodeWithTag("ticketCodeOk").performClick()
            waitForIdle()
            assertFalse(manualEntry)
        }
        // Trims the text, drops the prefix and keeps only the first trimmed line, so
        // evritro-ticket:abc followed by a second line gives abc.
        val orderId = typed!!.trim().removePrefix("evritro-ticket:").lineSequence().first().trim()
        val entry: OrderEntry? = b.state.verifyTicketOrder(orderId)
        // The business side finds the order and names the customer node as its peer.
        assertEquals(a.state.myNodeId, entry?.peer)
        // The customer's own copy is no ticket to check.
        assertEquals(null, a.state.verifyTicketOrder(orderId))
    }

    @Test
    fun theDemoChooserAndInfoStartTheDemoOfThePickedTier() = oneNode { state ->
        val start = runBlocking { getString(Res.string.demo_button) }
        var demoPick by mutableStateOf(true)
        var demoTier by mutableStateOf<DemoTier?>(null)
        try {
            runComposeUiTest {
                setContent {
                    // Choosing a tier closes the chooser and opens the info dialog for that tier;
                    // the info dialog's action clears the tier and starts the demo.
                    if (demoPick) DemoTierDialog({ t -> demoPick = false; demoTier = t }, { demoPick = false })
                    demoTier?.let { t -> DemoInfoDialog(t, { demoTier = null; state.startDemo(t) }) }
                }
                onNodeWithText(DemoMode.displayName(DemoTier.PROMO)).performClick()
                waitForIdle()
                assertEquals(DemoTier.PROMO, demoTier)
                onNodeWithText(start).performClick()
                waitForIdle()
            }
            // first suspends until the profile's display name becomes the tier's demo name.
            state.myProfile.first { it.displayName == DemoMode.displayName(DemoTier.PROMO) }
            assertTrue(DemoMode.active.value)
            // Suspends until vip turns true.
            state.vip.first { it }
        } finally {
            // DemoMode is global, so both values go back to normal even when an assertion above
            // fails.
            DemoMode.active.value = false
            DemoMode.tier.value = DemoTier.NORMAL
        }
    }

    @Test
    fun thePaidFeaturesUnavailableDialogClosesOnItsButton() {
        // The close label comes from resources; clicking it must run the dismiss lambda and hide
        // the dialog.
        val close = runBlocking { getString(Res.string.close) }
        var shown by mutableStateOf(true)
        runComposeUiTest {
            setContent { if (shown) PaidFeaturesUnavailableDialog { shown = false } }
            onNodeWithText(close).performClick()
            waitForIdle()
            assertFalse(shown)
        }
    }
}
