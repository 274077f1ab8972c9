/*
 * Drives two in-process nodes through a taxi ride and an SOS, checking each side only through the
 * state flows and conversation histories the nodes expose. The ride runs from the passenger's wall
 * post to the driver's offer in chat, then to the passenger's acceptance and finally to the
 * passenger's cancel. Delivery between nodes is asynchronous, so each step waits for the other
 * node to see the previous one before going on. The SOS test checks both the receiver's copy and
 * the sender's own history.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Two nodes on this machine: a taxi ride cancelled by the passenger, and an SOS to the people nearby. */
class TwoNodesTaxiSosTest {
    @Test
    fun aRideThePassengerCancelsIsCancelledOnBothNodes() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        // The pickup time is set ten minutes ahead (600_000 ms), so the ride still lies in the
        // future when it is offered.
        a.state.sendPublic("Taxi", taxi = TaxiRide("Karlovo náměstí", "Smíchov", nowMillis() + 600_000L)).join()
        // The flow is awaited until a's taxi post arrives, and then that post is picked out of the
        // list the flow emitted.
        val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId && it.taxi != null } }
            .first { it.from == aId && it.taxi != null }
        val pid = post.publicUuid
        // The offer reuses the posted ride but ties it to the wall post through its uuid and adds
        // a price. That uuid then keys the history entries on both sides.
        val offered = post.taxi!!.copy(postId = pid, price = "300", currency = "CZK")
        b.state.sendTaxiStep(aId, MsgKinds.MSG_KIND_TAXI_OFFER, "Jedu", offered)
        // Acceptance waits until the offer has reached a's chat with b, so a accepts an offer it
        // has received.
        until { a.state.conversationHistory(bId).any { it.kind == MsgKinds.MSG_KIND_TAXI_OFFER } }
        a.state.acceptTaxiOffer(bId, offered).join()
        // The driver's history entry id is the post id prefixed with "offer:", while the
        // passenger's own entry uses the bare post id.
        b.state.taxiHistory.first { h -> h.any { it.id == "offer:$pid" && it.active } }

        val ride = a.state.taxiHistory.value.single { it.id == pid }
        // join waits for the cancel job to finish, so a's own history can be read straight
        // afterwards without waiting on a flow.
        a.state.cancelTaxiRide(ride).join()
        val mine = a.state.taxiHistory.value.single { it.id == pid }
        assertTrue(mine.cancelled && !mine.active, "$mine")
        val driver = b.state.taxiHistory.first { h -> h.any { it.id == "offer:$pid" && it.cancelled } }
            .single { it.id == "offer:$pid" }
        assertFalse(driver.active)
        assertTrue(b.state.conversationHistory(aId).any { it.kind == MsgKinds.MSG_KIND_TAXI_CANCEL })

        // A second cancel of the same ride sends nothing more.
        val cancels = a.state.conversationHistory(bId).count { it.kind == MsgKinds.MSG_KIND_TAXI_CANCEL }
        a.state.cancelTaxiRide(ride).join()
        assertEquals(cancels, a.state.conversationHistory(bId).count { it.kind == MsgKinds.MSG_KIND_TAXI_CANCEL })
    }

    @Test
    fun anSosReachesThePeopleNearby() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        // sendSos returns a count, which is expected to be 1 here because b is the only other
        // node.
        assertEquals(1, a.state.sendSos("SOS! I need help."))
        until { b.state.conversationHistory(aId).any { it.kind == MsgKinds.MSG_KIND_SOS } }
        val got = b.state.conversationHistory(aId).single { it.kind == MsgKinds.MSG_KIND_SOS }
        assertEquals(aId, got.from)
        // The sender's position goes with it, as a way to get there.
        assertTrue(got.text!!.startsWith("SOS! I need help.\nhttps://www.openstreetmap.org/directions?to="), got.text)
        assertTrue(a.state.conversationHistory(bId).any { it.kind == MsgKinds.MSG_KIND_SOS })
    }
}
