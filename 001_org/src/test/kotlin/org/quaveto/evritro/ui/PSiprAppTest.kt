/*
 * Composes the full PSiprApp shell over one unbooted AppState (withState) or two connected nodes
 * (twoNodes), and each test calls passGates right after setContent before it touches the shell.
 * Labels are resolved from string resources with runBlocking, since the test bodies here are not
 * suspending. Pages and pushed screens are found by tags: page_ plus the tab name, nav_ plus the
 * route, and tabBar. The bar scrolls, so every tab click is preceded by performScrollToNode.
 * Changes made through AppState, such as tab order, hidden tabs or sent messages, are then awaited
 * in the composed shell with waitForIdle, waitUntil or until.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.sos_send_nearby
import evritro.shared.generated.resources.tab_messages
import org.quaveto.evritro.core.AppExitHost
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The shell started with an AppState: the tab bar over the default tabs, and each tab's page on selection. */
class PSiprAppTest {
    /** Runs [body] with an AppState (not booted) on its own data dir. */
    private fun withState(body: (AppState) -> Unit) = withNodes(1) { (node), _ -> body(node.state) }

    /**
     * Each test opts in because the compose test API used here is marked experimental.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun tabBarShowsTheDefaultTabsAndEachSwitchesToItsPage() = withState { state ->
        val shown = visibleTabs(promo = false, hidden = DEFAULT_HIDDEN_TABS)
        // visibleTabs with DEFAULT_HIDDEN_TABS yields the tabs the bar is expected to show; each
        // gets its label up front.
        val labels = runBlocking { shown.associateWith { getString(it.label) } }
        runComposeUiTest {
            setContent { PSiprApp(state, windowBorder = false) }
            passGates()
            // Before any tab is clicked, the Nearby page is the one shown.
            onNodeWithTag("page_${Tab.Nearby.name}").assertExists()
            for (t in shown) {
                // Later tabs may be off-screen, so each label is scrolled into view before its
                // click.
                onNodeWithTag("tabBar").performScrollToNode(hasText(labels.getValue(t)))
                onNodeWithText(labels.getValue(t)).performClick()
                waitForIdle()
                onNodeWithTag("page_${t.name}").assertExists()
            }
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun tabOrderAndHiddenTabsSetInAppStateChangeTheTabBar() = withState { state ->
        val labels = runBlocking { Tab.entries.associateWith { getString(it.label) } }
        runComposeUiTest {
            setContent { PSiprApp(state, windowBorder = false) }
            passGates()
            onNodeWithText(labels.getValue(Tab.Public)).assertExists()
            // Food starts absent and Public present; the settings below swap both.
            onNodeWithText(labels.getValue(Tab.Food)).assertDoesNotExist()
            // Each setting's job is joined, so all three are stored before waitForIdle lets the
            // shell recompose.
            runBlocking {
                state.setTabOrder(listOf(Tab.Albums.name, Tab.Nearby.name)).join()
                state.setTabHidden(Tab.Public.name, true).join()
                state.setTabHidden(Tab.Food.name, false).join()
            }
            waitForIdle()
            onNodeWithText(labels.getValue(Tab.Public)).assertDoesNotExist()
            onNodeWithTag("tabBar").performScrollToNode(hasText(labels.getValue(Tab.Food)))
            onNodeWithText(labels.getValue(Tab.Food)).assertExists()
            onNodeWithTag("tabBar").performScrollToNode(hasText(labels.getValue(Tab.Albums)))
            // Order is checked by the left edges of the two labels: Albums was put first, so its
            // left edge must be smaller.
            val albums = onNodeWithText(labels.getValue(Tab.Albums)).fetchSemanticsNode().boundsInRoot.left
            val nearby = onNodeWithText(labels.getValue(Tab.Nearby)).fetchSemanticsNode().boundsInRoot.left
            assertTrue(albums < nearby, "Albums ($albums) stands before Nearby ($nearby)")
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun nearbyPushesAPeersProfileAndTheEditorWhoseBackReturnsToTheGrid() = twoNodes { alice, _ ->
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            // Bob's tile on Alice's grid, under his name once his profile is cached.
            waitUntil(timeoutMillis = 60_000) { onAllNodesWithText("Bob").fetchSemanticsNodes().isNotEmpty() }
            // The own avatar opens the profile editor; its back button returns to the grid.
            onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("page_${Tab.Nearby.name}"))).onFirst().performClick()
            // The push is checked only after the UI is idle, so the route change has been
            // composed.
            waitForIdle()
            onNodeWithTag("nav_EditProfile").assertExists()
            // While the editor is pushed, the tab bar is not shown.
            onNodeWithTag("tabBar").assertDoesNotExist()
            // The first clickable node inside the editor is taken as its back button.
            onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("nav_EditProfile"))).onFirst().performClick()
            waitForIdle()
            onNodeWithTag("nav_EditProfile").assertDoesNotExist()
            onNodeWithTag("page_${Tab.Nearby.name}").assertExists()
            // A tile pushes that peer's profile.
            onNodeWithText("Bob").performClick()
            waitForIdle()
            onNodeWithTag("nav_Profile").assertExists()
            // It is Bob's profile screen; its back button returns to the grid.
            waitUntil(timeoutMillis = 30_000) {
                // The match is limited to the profile screen's subtree, so Bob's tile on the grid
                // below cannot satisfy it.
                onAllNodes(hasText("Bob") and hasAnyAncestor(hasTestTag("nav_Profile"))).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithTag("profileBack").performClick()
            waitForIdle()
            onNodeWithTag("nav_Profile").assertDoesNotExist()
            onNodeWithTag("page_${Tab.Nearby.name}").assertExists()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun incomingMessagesListsAConversationWhoseRowOpensTheChat() = twoNodes { alice, bob ->
        alice.state.send(bob.state.myNodeId, "Ahoj Bobe").join()
        val (incoming, messages) = runBlocking { getString(Tab.Incoming.label) to getString(Res.string.tab_messages) }
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            onNodeWithTag("tabBar").performScrollToNode(hasText(incoming))
            onNodeWithText(incoming).performClick()
            // Messages is a sub-tab inside the Incoming page and is clicked after the page opens.
            onNodeWithText(messages).performClick()
            waitUntil(timeoutMillis = 60_000) { onAllNodesWithText("Ahoj Bobe").fetchSemanticsNodes().isNotEmpty() }
            // The row is found by the message text and opening it pushes the chat route.
            onNodeWithText("Ahoj Bobe").performClick()
            waitForIdle()
            onNodeWithTag("nav_Chat").assertExists()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theEmergencyTabsSosButtonSendsAnSosToThePeopleNearby() = twoNodes { alice, bob ->
        runBlocking { alice.state.setTabHidden(Tab.Emergency.name, false).join() }
        val (emergency, nearby) = runBlocking { getString(Tab.Emergency.label) to getString(Res.string.sos_send_nearby) }
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            onNodeWithTag("tabBar").performScrollToNode(hasText(emergency))
            onNodeWithText(emergency).performClick()
            // SOS opens a choice; the option sends to the people nearby.
            onNodeWithText("SOS").performClick()
            onNodeWithText(nearby).performClick()
            waitForIdle()
        }
        // After the UI closes, the test polls Bob's history of Alice until a message of the SOS
        // kind arrives.
        runBlocking { until { bob.state.conversationHistory(alice.state.myNodeId).any { it.kind == MsgKinds.MSG_KIND_SOS } } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun nearbysShareDialogActivatesAReferralCode() = withState { state ->
        val ok = runBlocking { getString(Res.string.ok) }
        runComposeUiTest {
            setContent { PSiprApp(state, windowBorder = false) }
            passGates()
            // The header's controls: avatar, search, refresh, share.
            onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("page_${Tab.Nearby.name}")))[3].performClick()
            // The code field is found by its text "ref".
            onNodeWithText("ref").performTextInput("FRIEND1")
            onNodeWithText(ok).performClick()
            waitForIdle()
        }
        // referredBy is updated apart from the UI, so the value is polled until it holds the code.
        runBlocking { until { state.referredBy.value == "FRIEND1" } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theCloseButtonsPromptQuitsOrKeepsTheAppInTheTray() = withState { state ->
        val calls = mutableListOf<String>()
        // Both exit hooks are replaced by recorders, and the finally block resets them to null for
        // later tests.
        AppExitHost.exit = { calls += "exit" }
        AppExitHost.toBackground = { calls += "tray" }
        try {
            runComposeUiTest {
                setContent { PSiprApp(state, windowBorder = false) }
                passGates()
                // requestPrompt is set by the shell; runOnIdle calls it once composition is idle,
                // and the double bang fails if the shell has not set it.
                runOnIdle { AppExitHost.requestPrompt!!() }
                onNodeWithText("Keep in tray").performClick()
                runOnIdle { AppExitHost.requestPrompt!!() }
                onNodeWithText("Quit").performClick()
                waitForIdle()
            }
            // Keep in tray was chosen first and Quit second, so the recorded calls must come in
            // that order.
            assertEquals(listOf("tray", "exit"), calls)
        } finally {
            AppExitHost.exit = null
            AppExitHost.toBackground = null
        }
    }
}
