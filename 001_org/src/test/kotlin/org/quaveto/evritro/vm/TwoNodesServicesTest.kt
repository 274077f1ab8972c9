package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.OrderLine
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Two nodes on this machine, each with its own data folder: a taxi ride from request to finish,
 * an order from a cart to done, and a paid feature that stays locked without payment.
 */
class TwoNodesServicesTest {
    @Test
    fun aTaxiRequestGetsADriversOfferAndTheRideMovesThroughBoardedToFinishedOnBothSides() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        // A asks for a ride on the public wall; B, a driver, sees it.
        a.state.sendPublic("Taxi, prosím", taxi = TaxiRide("Náměstí Míru", "Letiště", nowMillis() + 600_000L)).join()
        b.state.setTaxiDriver(true).join()
        assertTrue(b.state.taxiDriver.value)
        val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId && it.taxi != null } }
            .first { it.from == aId && it.taxi != null }
        val pid = post.publicUuid
        val offered = post.taxi!!.copy(postId = pid, price = "350", currency = "CZK")
        b.state.sendTaxiStep(aId, MsgKinds.MSG_KIND_TAXI_OFFER, "Jedu pro vás", offered)

        // The offer comes back to A, who takes it.
        until { a.state.conversationHistory(bId).any { it.kind == MsgKinds.MSG_KIND_TAXI_OFFER } }
        val offer = a.state.conversationHistory(bId).first { it.kind == MsgKinds.MSG_KIND_TAXI_OFFER }
        assertEquals(pid, offer.taxi?.postId)
        a.state.acceptTaxiOffer(bId, offer.taxi!!).join()
        assertTrue(a.state.taxiOfferAccepted(pid))
        b.state.taxiHistory.first { h -> h.any { it.id == "offer:$pid" && it.active && it.offeredTo == aId } }

        b.state.driverArrived(aId, offered).join()
        a.state.taxiHistory.first { h -> h.any { it.id == pid && it.arrived } }
        a.state.passengerBoarded(bId, offered).join()
        b.state.taxiHistory.first { h -> h.any { it.id == "offer:$pid" && it.boarded } }
        b.state.finishTaxiRide(aId, offered).join()
        a.state.taxiHistory.first { h -> h.any { it.id == pid && it.finished } }

        val passenger = a.state.taxiHistory.value.single { it.id == pid }
        val driver = b.state.taxiHistory.value.single { it.id == "offer:$pid" }
        for (e in listOf(passenger, driver)) {
            assertTrue(e.boarded && e.finished && !e.active && !e.cancelled, "$e")
        }
    }

    @Test
    fun anOrderFromACartReachesTheBusinessAndItsDoneStatusComesBack() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        a.state.addToCart(bId, "pizza")
        a.state.addToCart(bId, "pizza")
        assertEquals(2, a.state.carts.value[bId]?.single()?.qty)
        val line = OrderLine("pizza", "Pizza Margherita", a.state.carts.value[bId]!!.single().qty, "180", "CZK")
        val order = OrderPayload(id = randomId(), lines = listOf(line), total = "360 CZK")
        a.state.sendOrder(bId, "Objednávka", order).join()
        assertTrue(a.state.carts.value[bId] == null, "the cart is emptied by the order")

        // The business sees a new order from A, not its own.
        until { b.state.loadOrders().any { it.order.id == order.id } }
        val got = b.state.loadOrders().single { it.order.id == order.id }
        assertEquals(aId, got.peer)
        assertFalse(got.mine)
        assertEquals(OrderStatus.New, got.status)
        assertEquals(order.lines, got.order.lines)

        b.state.markOrderDone(aId, got.order, "Hotovo").join()
        until { a.state.loadOrders().any { it.order.id == order.id && it.status == OrderStatus.Done } }
        assertTrue(a.state.loadOrders().single { it.order.id == order.id }.mine)
    }

    @Test
    fun aPaidFeatureStaysLockedWithoutPaymentAndAReturnFromCheckoutGrantsNothing() {
        val billing = OutsideStandIn().start()
        try {
            twoNodes(mapOf(StandIn.PROPERTY to "http://127.0.0.1:${billing.port}")) { a, _ ->
                val s = a.state
                assertFalse(s.featureUnlocked(PaidFeature.Calls))
                s.markPaymentPending(PaidFeature.Calls).join()
                // Back from checkout: the certificates are reread, and the billing server lists none.
                s.markPaid(PaidFeature.Calls)
                assertTrue(billing.asked.any { it.startsWith("/server.example/paid?key=") }, "${billing.asked}")
                assertFalse(s.featureUnlocked(PaidFeature.Calls))
                assertFalse(s.isPayingUser())
                assertTrue(s.paidUntil.value.isEmpty())
            }
        } finally {
            billing.stop()
        }
    }
}
