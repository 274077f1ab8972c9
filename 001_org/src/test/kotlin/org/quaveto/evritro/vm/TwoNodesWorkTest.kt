/*
 * Runs two in-process nodes, plus a single node against an OutsideStandIn server, to test job
 * posts, worker cards and promo codes. A job travels as a wall post carrying a JobPost. Booking
 * one of its slots on b becomes a pending meeting on a, and a's decision comes back to b as a
 * confirmed meeting. A worker card goes once through chat with its CV and once through a separate
 * fetch without it. The promo test checks that malformed codes are refused on the node and that no
 * role state changes.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.JOB_SERVICE
import org.quaveto.evritro.core.MeetingStatus
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Two nodes on this machine: a job post with slots goes out on the wall, a slot booked on the
 * other node reaches the publisher, who confirms it; worker cards travel in chat and on request;
 * a promo code that fails the code rule is refused.
 */
class TwoNodesWorkTest {
    @Test
    fun aJobSlotBookedOnTheOtherNodeReachesThePublisherAndItsAnswerComesBack() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        // The slot is one day ahead (86_400_000 ms), so it is a future time that can still be
        // booked.
        val slot = nowMillis() + 86_400_000L
        val job = JobPost(JOB_SERVICE, "Oprava kola", place = "Praha", slots = listOf(slot), postId = randomId())
        a.state.sendPublic(job.title, job = job).join()

        val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId && it.job != null } }
            .first { it.from == aId && it.job != null }
        // The job arrives equal to the one sent, slots and postId included, and the meeting checks
        // below rely on both.
        assertEquals(job, post.job)
        b.state.bookJobSlot(post.from, post.job!!, slot, "Rezervace").join()

        // The publisher sees someone else's booking waiting for an answer.
        until { a.state.loadMeetings().any { it.peer == bId } }
        // mine is false on the publisher's side because the booking was made by b.
        val asked = a.state.loadMeetings().single { it.peer == bId }
        assertFalse(asked.mine)
        assertEquals(MeetingStatus.Pending, asked.status)
        assertEquals(slot, asked.job.slot)
        assertEquals(job.postId, asked.job.postId)
        // decide = true accepts the booking; the confirmation then has to travel back to b.
        a.state.joinMeetingAction(asked, decide = true).join()

        // The confirmation holds on both sides.
        until { b.state.loadMeetings().any { it.status == MeetingStatus.Confirmed } }
        // single holds because b has no other meeting in this test.
        val booked = b.state.loadMeetings().single()
        assertTrue(booked.mine)
        assertEquals(aId, booked.peer)
        assertEquals(MeetingStatus.Confirmed, a.state.loadMeetings().single().status)
    }

    @Test
    fun aWorkerCardSentArrivesAndACardAskedForComesBackWithoutTheCvFile() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        val card = WorkerCard(firstName = "Bob", lastName = "Novák", position = "Kuchař", skills = "pizza",
            cv = byteArrayOf(1, 2, 3), cvName = "cv.pdf")
        // saveWorkerCard is joined, so workerCard.value already holds the card when it is
        // compared.
        b.state.saveWorkerCard(card).join()
        assertEquals(card, b.state.workerCard.value)

        b.state.sendWorkerCard(aId, "Kuchař — Noční směna", withCv = true).join()
        until { a.state.receivedWorkerCard(bId) != null }
        // With withCv = true the card arrives equal to the saved one, CV bytes included.
        assertEquals(card, a.state.receivedWorkerCard(bId))
        assertTrue(a.state.conversationHistory(bId).any { it.kind == MsgKinds.MSG_KIND_JOB_CV })

        // A card asked for outside a chat carries no CV file.
        a.state.fetchWorkerCardOnce(bId)
        val got = a.state.workerCardsIn.first { bId in it }.getValue(bId)
        // The fetched card equals the saved card with cv set to null, so every other field carries
        // over.
        assertEquals(card.copy(cv = null), got)
    }

    @Test
    fun aPromoCodeThatFailsTheCodeRuleIsRefusedWithoutAskingTheRoleServer() {
        val server = OutsideStandIn().start()
        try {
            // The node's StandIn property points at the local OutsideStandIn, so every request the
            // node makes to it is recorded in server.asked.
            withNodes(1, mapOf(StandIn.PROPERTY to "http://127.0.0.1:${server.port}")) { (n), _ ->
                n.state.boot()
                n.state.ready.first { it }
                // Both a code shaped like a promo code and plain text are refused as INVALID.
                assertEquals(AppState.PromoResult.INVALID, n.state.activatePromo("PSVIP-ABCDE-FGHJK-MNPQ"))
                assertEquals(AppState.PromoResult.INVALID, n.state.activatePromo("hello"))
                // No request containing "cert?" reached the server, which shows the refusal
                // happens before the role server is asked.
                assertTrue(server.asked.none { it.contains("cert?") }, "${server.asked}")
                // A refused code leaves no saved code behind, keeps the NORMAL role and sets no
                // vip flag.
                assertNull(n.state.promoCode.value)
                assertEquals(AppRole.NORMAL, n.state.myRole.value)
                assertFalse(n.state.vip.value)
            }
        } finally {
            // stop runs in finally, so the server is shut down even when an assertion fails.
            server.stop()
        }
    }
}
