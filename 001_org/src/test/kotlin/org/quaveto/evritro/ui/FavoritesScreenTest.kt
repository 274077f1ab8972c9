/*
 * Drives two Compose UI sessions over three booted nodes that share only node state. The first
 * composes node A's profile screen for C, clicks the ban control and then the spam reason. Between
 * the sessions the test suspends until node B's spamReports flow holds a report with target C and
 * reason "spam". The second composes B's full shell, goes through the tab bar to the Contacts tab
 * and its spam sub-tab, and expects the row the test finds by the text N2 to open the profile
 * route.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.ban
import evritro.shared.generated.resources.block_spam
import evritro.shared.generated.resources.tab_online
import evritro.shared.generated.resources.tab_spam
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test

/**
 * The Contacts tab: a block for spam chosen on a profile reaches another node, whose spam list shows the peer with
 * its reporters, and the row opens his profile.
 */
class FavoritesScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aSpamBlockFromTheProfileIsListedInAnotherNodesSpamListWhoseRowOpensHisProfile() = withNodes(3) { (a, b, c), _ ->
        bootAll(listOf(a, b, c))
        val cId = c.state.myNodeId
        // A blocks C from C's profile, choosing the reason: spam is reported to the peers nearby.
        val (ban, spamReason) = getString(Res.string.ban) to getString(Res.string.block_spam)
        runComposeUiTest {
            setContent { ProfileScreen(a.state, cId, onBack = {}, onChat = {}, announceVisit = false) }
            // The ban control may be absent when the screen first composes, so the click waits for
            // it by content description.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithContentDescription(ban).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithContentDescription(ban).performClick()
            onNodeWithText(spamReason).performClick()
        }
        // first suspends until some emission of B's list holds the matching report; without it the
        // spam tab could be opened before the report reaches B.
        b.state.spamReports.first { list -> list.any { it.target == cId && it.reason == "spam" } }
        val contacts = getString(Tab.Favorites.label)
        val (online, spam) = getString(Res.string.tab_online) to getString(Res.string.tab_spam)
        runComposeUiTest {
            setContent { PSiprApp(b.state, windowBorder = false) }
            passGates()
            // The Contacts label may lie outside the bar's visible area, so the bar is scrolled to
            // it before the click.
            onNodeWithTag("tabBar").performScrollToNode(hasText(contacts))
            onNodeWithText(contacts).performClick()
            // The sub-tab row is picked as the scrollable node that holds the Online label, then
            // scrolled until the Spam label is in view.
            onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText(online))).performScrollToNode(hasText(spam))
            onNodeWithText(spam).performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("N2").fetchSemanticsNodes().isNotEmpty() }
            // A single block was made, so the row is expected to show the count 1×.
            onNodeWithText("1×").assertExists()
            onNodeWithText("N2").performClick()
            waitForIdle()
            onNodeWithTag("nav_Profile").assertExists()
        }
    }
}
