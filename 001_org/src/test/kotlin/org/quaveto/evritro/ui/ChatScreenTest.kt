package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.quaveto.evritro.core.InAppBrowser
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Two nodes on 127.0.0.1, each with the chat open on the other, as Nav.Chat shows it: a message and a reaction go across. */
class ChatScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aMessageTypedAndSentInAlicesChatShowsInBobsChatAndBobsReactionInHers() = twoNodes { alice, bob ->
        runComposeUiTest {
            setContent {
                Row {
                    Box(Modifier.weight(1f).testTag("alice")) { ChatScreen(alice.state, bob.state.myNodeId, {}) }
                    Box(Modifier.weight(1f).testTag("bob")) { ChatScreen(bob.state, alice.state.myNodeId, {}) }
                }
            }
            val onAlice = hasAnyAncestor(hasTestTag("alice"))
            val onBob = hasAnyAncestor(hasTestTag("bob"))
            // The composer capitalises the first letter as it is typed.
            onNode(hasTestTag("chatComposer") and onAlice).performTextInput("ahoj Bobe")
            // The cursor put after the first word stays there, so the comma goes in mid-text.
            onNode(hasTestTag("chatComposer") and onAlice).performTextInputSelection(TextRange(4))
            onNode(hasTestTag("chatComposer") and onAlice).performTextInput(",")
            onNode(hasTestTag("chatSend") and onAlice).performClick()
            waitUntil(timeoutMillis = 30_000) {
                onAllNodes(hasText("Ahoj, Bobe") and onBob).fetchSemanticsNodes().isNotEmpty()
            }
            // Alice sees her own message, and her composer is empty again.
            onNode(hasText("Ahoj, Bobe") and onAlice and hasAnyAncestor(hasTestTag("chatMessages"))).assertExists()
            onNode(hasTestTag("chatComposer") and onAlice).assertTextEquals("")
            // Bob double-taps it and picks the first emoji of the bar: the reaction shows under Alice's message.
            onNode(hasText("Ahoj, Bobe") and onBob).performTouchInput { doubleClick() }
            onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("reactionBar")) and onBob).onFirst().performClick()
            // The reaction row stands inside the bubble's clickable, which merges its tag away.
            waitUntil(timeoutMillis = 20_000) {
                onAllNodes(hasTestTag("reactions") and onAlice, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    // Alice asks Bob for his address, Bob grants it; the Bolt answer in her chat builds the ride
    // link from her position to the address (found by the outside stand-in) and opens it.
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theBoltAnswerToAGrantedAddressOpensARideLinkToThatAddress() {
        val outside = OutsideStandIn(port = 0).start()
        try {
            twoNodes(mapOf(StandIn.PROPERTY to "http://127.0.0.1:${outside.port}")) { alice, bob ->
                val aliceId = alice.state.myNodeId
                val bobId = bob.state.myNodeId
                assertEquals(AppState.BoltResult.REQUESTED, alice.state.orderBolt(bobId, null))
                until { bob.state.conversationHistory(aliceId).any { it.kind == MsgKinds.MSG_KIND_ADDRESS_REQUEST } }
                bob.state.grantAddress(aliceId).join()
                until { alice.state.conversationHistory(bobId).any { it.kind == MsgKinds.MSG_KIND_ADDRESS_GRANT } }
                InAppBrowser.preferred.value = true
                runComposeUiTest {
                    setContent { ChatScreen(alice.state, bobId, {}) }
                    waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Bolt").fetchSemanticsNodes().isNotEmpty() }
                    onNodeWithText("Bolt").performClick()
                    waitUntil(timeoutMillis = 20_000) { InAppBrowser.url.value != null }
                }
                val url = InAppBrowser.url.value!!
                assertTrue(url.startsWith("https://bolt.eu/en/rides/?pickup_lat=50.0755&pickup_lng=14.4378&destination_lat="), url)
            }
        } finally {
            InAppBrowser.preferred.value = null
            InAppBrowser.close()
            outside.stop()
        }
    }
}
