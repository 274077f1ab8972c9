package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.PoiPresence
import org.quaveto.evritro.core.venueGeohash
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PoisScreenTest {
    // A venue (a business node) stands where Alice and Bob are. Alice's shell asks whether she is
    // there; she checks in this time, Bob's POIs tab lists her under who is there, and her grants
    // list shows the venue until she revokes it. PoiPresence is one per process, so the venue's
    // node leaves once its place reached both (its announce stays), and ranks no venues itself.
    @Test
    fun aNodeAtAVenueChecksInIsListedThereByTheOtherAndRevokes() = withNodes(3) { nodes, _ ->
        val (alice, bob, venue) = nodes
        bootAll(nodes, listOf("Alice", "Bob", "Venue"))
        val aliceId = alice.state.myNodeId
        val venueId = venue.state.myNodeId
        venue.state.saveBusinessInfo(BusinessInfo(name = "U Vena")).join()
        for (n in listOf(alice, bob)) {
            n.state.nearby.first { l -> l.any { it.announce.nodeId == venueId && it.announce.venueGeohash().isNotBlank() } }
            until { n.state.refreshProfile(venueId); n.state.profiles.value[venueId]?.business?.name == "U Vena" }
        }
        venue.close()
        alice.state.setTabHidden(Tab.Pois.name, false).join()
        alice.state.updatePoiRange()
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithTag("poiAsk").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("U Vena?").assertExists()
            onNodeWithTag("poiAsk_ONCE").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithTag("poiAsk").fetchSemanticsNodes().isEmpty() }
        }
        until { bob.state.nearby.value.any { it.announce.nodeId == aliceId && it.announce.atPoi == venueId } }
        runComposeUiTest {
            setContent { PoisScreen(bob.state, 0, {}, {}, {}) }
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("U Vena").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("U Vena").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Alice", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        runComposeUiTest {
            setContent { PoisScreen(alice.state, 1, {}, {}, {}) }
            onNodeWithText("U Vena").assertExists()
            onNode(hasClickAction() and hasAnyAncestor(hasText("U Vena"))).performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("U Vena").fetchSemanticsNodes().isEmpty() }
        }
        assertTrue(PoiPresence.checkedIn.value.isEmpty())
        until { bob.state.nearby.value.any { it.announce.nodeId == aliceId && it.announce.atPoi.isEmpty() } }
    }
}
