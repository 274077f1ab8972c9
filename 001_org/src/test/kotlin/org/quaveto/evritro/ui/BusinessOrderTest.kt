package org.quaveto.evritro.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.business_unverified
import evritro.shared.generated.resources.ok
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.OrderLine
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.revolutPayLink
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class BusinessOrderTest {
    // Bob runs a food place with one product. Alice finds it on her Food tab, sends two from her
    // cart, and Bob's Orders tab lists the order from Alice under New; his receipt shows her his pay link.
    @Test
    fun aFoodPlaceIsListedAndAnOrderFromItsCartReachesItsOrdersTab() = twoNodes { alice, bob ->
        val bobId = bob.state.myNodeId
        val pizza = Product("pizza", name = "Pizza Margherita", price = "180", currency = "CZK")
        bob.state.saveBusinessInfo(BusinessInfo(name = "U Boba", address = "Main St 1", food = true, products = listOf(pizza), revtag = "boba")).join()
        // The Food list reads the profile cache: wait until it holds the business.
        until { alice.state.refreshProfile(bobId); alice.state.profiles.value[bobId]?.business?.products?.isNotEmpty() == true }
        alice.state.setTabHidden(Tab.Food.name, false).join()
        val food = getString(Tab.Food.label)
        val unverified = "⚠ " + getString(Res.string.business_unverified)
        val ok = getString(Res.string.ok)
        runComposeUiTest {
            openFoodPlace(alice.state, food, "U Boba")
            waitForIdle()
            onNodeWithTag("nav_Business").assertExists()
            // A business with no verified ico is flagged on its page until the flag's OK.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(unverified).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(ok).performClick()
            waitForIdle()
            onNodeWithText(unverified).assertDoesNotExist()
        }
        // What the business page's add button does.
        alice.state.addToCart(bobId, pizza.id)
        runComposeUiTest {
            setContent { CartScreen(alice.state, bobId) {} }
            onNodeWithText("Pizza Margherita").assertExists()
            onNodeWithText("+").performClick()
            onNodeWithText("360 CZK").assertExists()
            onNodeWithText("Send order").performClick()
            waitForIdle()
        }
        until { bob.state.loadOrders().isNotEmpty() }
        val got = bob.state.loadOrders().single()
        assertEquals(OrderStatus.New, got.status)
        assertEquals(2, got.order.lines.single().qty)
        runComposeUiTest {
            setContent { OrdersScreen(bob.state, onOpen = {}) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Alice").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("360 CZK").assertExists()
        }
        runComposeUiTest {
            setContent { ChatScreen(alice.state, bobId, {}) }
            waitUntil(timeoutMillis = 30_000) {
                onAllNodesWithText("https://revolut.me/boba?amount=36000&currency=CZK").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    // The pay link of an order of one item at 0.29 EUR asks for 29 cents, as the order card builds it.
    @Test
    fun thePayLinkOfAnOrderAsksForItsAmountToTheCent() {
        val order = OrderPayload(id = "o1", lines = listOf(OrderLine("gum", "Gum", 1, "0.29", "EUR")))
        val amt = order.singleAmount()
        assertEquals("https://revolut.me/boba?amount=29&currency=EUR", revolutPayLink("boba", amt?.first, amt?.second))
    }

    // Bob's business page gives a company id the registry knows (companies.txt of the outside stand-in):
    // Alice sees it verified; once it gives an id no registry lists, her view of the page marks it not found.
    @Test
    fun theRegistryCheckMarksAListedCompanyIdVerifiedAndAnUnlistedOneNotFound() {
        val outside = OutsideStandIn().start()
        try {
            withNodes(2, mapOf(StandIn.PROPERTY to "http://127.0.0.1:${outside.port}")) { (alice, bob), _ ->
                // Bob's page is on before Alice starts, so no profile of his from before it reaches her list.
                bootAll(listOf(bob), listOf("Bob"))
                val bobId = bob.state.myNodeId
                bob.state.saveBusinessInfo(BusinessInfo(name = "U Boba", food = true, ico = "27604977")).join()
                // Test code alone turns the business page on, as the paid switch would.
                bob.state.setRestaurant(true).join()
                bootAll(listOf(alice), listOf("Alice"))
                until { alice.state.nearby.value.any { it.announce.nodeId == bobId } && alice.state.loadProfile(bobId)?.business != null }
                alice.state.setTabHidden(Tab.Food.name, false).join()
                val food = getString(Tab.Food.label)
                val unverified = getString(Res.string.business_unverified)
                runComposeUiTest {
                    openFoodPlace(alice.state, food, "U Boba")
                    waitUntil(timeoutMillis = 30_000) { alice.state.businessVerified.value["27604977"] == true }
                    waitForIdle()
                    assertTrue(onAllNodesWithText(unverified, substring = true).fetchSemanticsNodes().isEmpty())
                }
                bob.state.saveBusinessInfo(bob.state.myProfile.value.business!!.copy(ico = "12345678")).join()
                runComposeUiTest {
                    setContent { BusinessProfileScreen(alice.state, bobId, onBack = {}, onChat = {}) }
                    waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(unverified).fetchSemanticsNodes().isNotEmpty() }
                }
            }
        } finally {
            outside.stop()
        }
    }

    // Alice's shell past its gates, on the Food tab, with the place [name] opened.
    private fun ComposeUiTest.openFoodPlace(state: AppState, food: String, name: String) {
        setContent { PSiprApp(state, windowBorder = false) }
        passGates()
        onNodeWithTag("tabBar").performScrollToNode(hasText(food))
        onNodeWithText(food).performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(name).performClick()
    }
}
