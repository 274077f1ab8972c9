package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.tab_online
import evritro.shared.generated.resources.tab_spam
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test

/** The Contacts tab: its spam list shows a peer another node reported, and the row opens his profile. */
class FavoritesScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theSpamListOfTheContactsTabShowsAReportedPeerWhoseRowOpensHisProfile() = withNodes(3) { (a, b, c), _ ->
        bootAll(listOf(a, b, c))
        val cId = c.state.myNodeId
        a.state.ban(cId, "spam").join()
        b.state.spamReports.first { list -> list.any { it.target == cId } }
        val contacts = getString(Tab.Favorites.label)
        val (online, spam) = getString(Res.string.tab_online) to getString(Res.string.tab_spam)
        runComposeUiTest {
            setContent { PSiprApp(b.state, windowBorder = false) }
            passGates()
            onNodeWithTag("tabBar").performScrollToNode(hasText(contacts))
            onNodeWithText(contacts).performClick()
            onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText(online))).performScrollToNode(hasText(spam))
            onNodeWithText(spam).performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("N2").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("N2").performClick()
            waitForIdle()
            onNodeWithTag("nav_Profile").assertExists()
        }
    }
}
