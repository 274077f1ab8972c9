/*
 * Opens the Usage, Incidents and Computing tabs in one node's shell and checks a known label on
 * each. It then sends a chat message between two nodes and waits for the usage page to show the
 * kind text.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test

/** The Usage, Incidents and Computing tabs of the shell. */
class UsageTabsTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun usageShowsTheLiveChartsIncidentsTheReportsAndComputingStaysComingSoon() = withNodes(1) { (n), _ ->
        runCatching { runComposeUiTest { } }
        runComposeUiTest {
            setContent { PSiprApp(n.state, windowBorder = false) }
            passGates()
            // Scrolls the tab bar until the tab's label is in view, then clicks it. waitForIdle
            // lets the page settle before its labels are checked.
            fun open(label: String) {
                onNodeWithTag("tabBar").performScrollToNode(hasText(label))
                onNodeWithText(label).performClick()
                waitForIdle()
            }
            open("Usage")
            onNodeWithText("CPU appky (živě)").assertExists()
            onNodeWithText("Paměť appky (živě)").assertExists()
            open("Incidents")
            onNodeWithText("Inbox").assertExists()
            open("Computing")
            onNodeWithText("Coming soon").assertExists()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun usageCountsTheChatMessagesByKind() = twoNodes { alice, bob ->
        alice.state.send(bob.state.myNodeId, "Ahoj").join()
        // The page is composed only after Bob's history with Alice holds the message. The wait
        // below gives the page time to show its count.
        until { bob.state.conversationHistory(alice.state.myNodeId).isNotEmpty() }
        runComposeUiTest {
            setContent { SpotrebaPage() }
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("text").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
