package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.ui.components.NotificationStack
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Two nodes on this machine, each with its wall on screen: a post typed in the first wall's
 * composer shows in that feed and, once it travels, on the second node's wall.
 */
class PublicFeedTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aPostTypedInTheComposerShowsInTheFeedAndOnThePeersWall() = twoNodes { a, b ->
        val text = "Ztratil se pes u Vltavy"
        runComposeUiTest {
            setContent {
                Row(Modifier.fillMaxSize()) {
                    Box(Modifier.weight(1f).fillMaxHeight().testTag("wallA")) { PublicFeed(a.state, {}) }
                    Box(Modifier.weight(1f).fillMaxHeight().testTag("wallB")) { PublicFeed(b.state, {}) }
                }
            }
            val composer = hasTestTag("publicComposer") and hasAnyAncestor(hasTestTag("wallA"))
            onNode(composer).performTextInput(text)
            onNode(hasTestTag("publicSend") and hasAnyAncestor(hasTestTag("wallA"))).performClick()
            // The composer empties once the post is handed to AppState.
            waitForIdle()
            onNode(composer).assertTextEquals("")
            waitUntil(timeoutMillis = 30_000) {
                onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("wallA"))).fetchSemanticsNodes().isNotEmpty()
            }
            waitUntil(timeoutMillis = 60_000) {
                onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("wallB"))).fetchSemanticsNodes().isNotEmpty()
            }
        }
        assertEquals(a.state.myNodeId, b.state.publicPosts.value.single { it.text == text }.from)
    }

    /**
     * A post on the emergency board, one on lost & found and one in a topic of the PublicChat tab
     * reach Bob's node on that board or topic, and not his wall.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun boardAndTopicPostsShowOnTheirBoardsAtThePeerAndNotOnItsWall() = twoNodes { a, b ->
        a.state.addLookingForTopic("kola")
        val posts = listOf("em" to "Hori u mostu", "lf" to "Nalezen klic", "topic" to "Vylet na kolech")
        runComposeUiTest {
            setContent {
                Row(Modifier.fillMaxSize()) {
                    val pane = Modifier.weight(1f).fillMaxHeight()
                    Box(pane.testTag("aem")) { EmergencyScreen(a.state) {} }
                    Box(pane.testTag("alf")) { LostFoundScreen(a.state) {} }
                    Box(pane.testTag("atopic")) { PublicChatScreen(a.state, {}, 0, {}, {}) }
                    Box(pane.testTag("bem")) { EmergencyScreen(b.state) {} }
                    Box(pane.testTag("blf")) { LostFoundScreen(b.state) {} }
                    Box(pane.testTag("btopic")) { PublicChatScreen(b.state, {}, 0, {}, {}) }
                    Box(pane.testTag("bwall")) { PublicFeed(b.state, {}) }
                }
            }
            for ((pane, text) in posts) {
                waitUntil(timeoutMillis = 30_000) {
                    onAllNodes(hasTestTag("publicComposer") and hasAnyAncestor(hasTestTag("a$pane"))).fetchSemanticsNodes().isNotEmpty()
                }
                onNode(hasTestTag("publicComposer") and hasAnyAncestor(hasTestTag("a$pane"))).performTextInput(text)
                onNode(hasTestTag("publicSend") and hasAnyAncestor(hasTestTag("a$pane"))).performClick()
            }
            for ((pane, text) in posts) waitUntil(timeoutMillis = 60_000) {
                onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("b$pane"))).fetchSemanticsNodes().isNotEmpty()
            }
            for ((_, text) in posts) onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("bwall"))).assertCountEquals(0)
        }
    }

    /**
     * Bob answers Alice's post in a group feed: his draft gets the quote, and the sent post,
     * which mentions her, shows in Alice's notification stack without the quote; her tap on it
     * opens the group and marks it seen, so it leaves the stack.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun answeringAGroupPostMentionsItsAuthorInHerNotificationStack() = twoNodes { a, b ->
        a.state.sendPublic("Vylet na kolech", group = "kola").join()
        until { b.state.publicPosts.value.any { it.text == "Vylet na kolech" } }
        runComposeUiTest {
            setContent {
                Row(Modifier.fillMaxSize()) {
                    Box(Modifier.weight(1f).fillMaxHeight()) { PublicFeed(b.state, {}, "kola") }
                    Box(Modifier.weight(1f).fillMaxHeight().testTag("aStack")) { NotificationStack(a.state, {}, {}) }
                }
            }
            onNodeWithTag("postReply").performClick()
            onNodeWithTag("publicComposer").assertTextEquals("↪ Vylet na kolech\n")
            onNodeWithTag("publicComposer").performTextInput("Jedu taky")
            onNodeWithTag("publicSend").performClick()
            waitUntil(timeoutMillis = 60_000) {
                onAllNodes(hasText("Jedu taky") and hasAnyAncestor(hasTestTag("aStack"))).fetchSemanticsNodes().isNotEmpty()
            }
            onNode(hasText("Jedu taky") and hasAnyAncestor(hasTestTag("aStack"))).performClick()
            waitUntil(timeoutMillis = 10_000) {
                onAllNodes(hasText("Jedu taky") and hasAnyAncestor(hasTestTag("aStack"))).fetchSemanticsNodes().isEmpty()
            }
        }
        DeepLinks.openGroupMsg.value = null
        DeepLinks.openPublic.value = false
    }

    /**
     * A reply sent with nothing typed posts nothing; once the quote is cleared away, a fresh post
     * goes out without the mention.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aBareQuotePostsNothingAndAFreshPostCarriesNoMention() = twoNodes { a, b ->
        a.state.sendPublic("Vylet na kolech", group = "kola").join()
        until { b.state.publicPosts.value.any { it.text == "Vylet na kolech" } }
        runComposeUiTest {
            setContent { PublicFeed(b.state, {}, "kola") }
            onNodeWithTag("postReply").performClick()
            onNodeWithTag("publicSend").performClick()
            onNodeWithTag("publicComposer").assertTextEquals("↪ Vylet na kolech\n")
            onNodeWithTag("publicComposer").performTextClearance()
            onNodeWithTag("publicComposer").performTextInput("Kdo jede na vylet?")
            onNodeWithTag("publicSend").performClick()
            waitForIdle()
        }
        until { b.state.publicPosts.value.any { it.text == "Kdo jede na vylet?" } }
        val mine = b.state.publicPosts.value.filter { b.state.isMe(it.from) }
        assertEquals(listOf(null), mine.map { it.mention })
    }
}
