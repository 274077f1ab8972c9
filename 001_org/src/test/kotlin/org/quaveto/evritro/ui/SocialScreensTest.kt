package org.quaveto.evritro.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.flow.first
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.new_badge
import evritro.shared.generated.resources.notif_heart
import evritro.shared.generated.resources.notif_visit
import evritro.shared.generated.resources.sent
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.MediaSheet
import org.quaveto.evritro.vm.TestNode
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * What Bob does on his node shows in Alice's Incoming tab: his visit under Visitors (opened from the
 * shell's notification stack), his heart under Interests (still marked new once opening Incoming took
 * it out of the stack), his like of her post under Likes (each
 * opened through its deep link); his public post on his timeline as Alice opens it, Alice's own movie
 * link by her name and his new one under the Public tab's open movies; and a photo Alice sent twice, once under the media sheet's sent media.
 */
@OptIn(ExperimentalTestApi::class)
class SocialScreensTest {
    /** Alice's shell, opened on the sub-tab [open] leads to, until Bob's row is listed in it. */
    private suspend fun showsBob(
        alice: TestNode, bob: TestNode, sub: IncomingSub,
        after: ComposeUiTest.() -> Unit = {}, open: ComposeUiTest.() -> Unit,
    ) {
        alice.state.refreshProfile(bob.state.myNodeId)
        until { alice.state.profiles.value[bob.state.myNodeId].isDisplayable }
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            open()
            waitUntil(timeoutMillis = 60_000) {
                onAllNodes(hasText("Bob") and hasAnyAncestor(hasTestTag("incoming_${sub.name}")))
                    .fetchSemanticsNodes().isNotEmpty()
            }
            after()
        }
    }

    @Test
    fun aVisitFromBobIsNotifiedAndItsTapListsHimInAlicesVisitors() = twoNodes { alice, bob ->
        bob.state.confirmVisit(alice.state.myNodeId)
        alice.state.visitorsIn.first { l -> l.any { it.peer == bob.state.myNodeId } }
        val visitText = getString(Res.string.notif_visit)
        showsBob(alice, bob, IncomingSub.Visitors) {
            // The shell's notification stack shows the visit; its tap opens the Visitors list.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(visitText).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(visitText).performClick()
        }
    }

    @Test
    fun bobsPublicPostShowsOnHisTimelineOpenedByAlice() = twoNodes { alice, bob ->
        bob.state.sendPublic("Dnes grilujeme na Letné").join()
        runComposeUiTest {
            setContent { TimelineHistoryScreen(alice.state, bob.state.myNodeId, onBack = {}) }
            waitUntil(timeoutMillis = 60_000) {
                onAllNodesWithText("Dnes grilujeme na Letné").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun aHeartFromBobIsListedInAlicesInterestsAsNewAndOpeningIncomingTakesItOutOfTheStack() = twoNodes { alice, bob ->
        bob.state.sendInterest(alice.state.myNodeId)
        alice.state.interestsIn.first { l -> l.any { it.peer == bob.state.myNodeId } }
        val heartText = getString(Res.string.notif_heart)
        val newBadge = getString(Res.string.new_badge)
        val opened: ComposeUiTest.() -> Unit = {
            // Opening Incoming marks the heart as seen: the stack drops it, while the list still marks it new.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(heartText).fetchSemanticsNodes().isEmpty() }
            onNodeWithContentDescription(newBadge).assertExists()
        }
        showsBob(alice, bob, IncomingSub.Interests, after = opened) {
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(heartText).fetchSemanticsNodes().isNotEmpty() }
            DeepLinks.openInterests.value = true
        }
    }

    @Test
    fun bobsLikeOfAlicesPostIsListedInAlicesLikes() = twoNodes { alice, bob ->
        alice.state.sendPublic("Dnes grilujeme na Letné").join()
        val post = bob.state.publicPosts.first { l -> l.any { it.from == alice.state.myNodeId } }
            .single { it.from == alice.state.myNodeId }
        bob.state.toggleLike(post)
        alice.state.postLikers.first { l -> l.any { it.postId == post.publicUuid } }
        showsBob(alice, bob, IncomingSub.Likes) { DeepLinks.openLikes.value = true }
    }

    @Test
    fun alicesOwnPinShowsHerNameAndBobsNewPinAppearsInHerOpenMoviesTab() = twoNodes { alice, bob ->
        alice.state.sendPublic("https://prehraj.to/film/own").join()
        alice.state.refreshProfile(bob.state.myNodeId)
        until { alice.state.profiles.value[bob.state.myNodeId].isDisplayable }
        runComposeUiTest {
            setContent { MoviesSubtab(alice.state, onOpen = {}) }
            fun listed(name: String) = onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty()
            waitUntil(timeoutMillis = 30_000) { listed("Alice") }
            // Bob pins a movie while the tab is open: it shows with no pull to refresh.
            bob.state.sendPublic("https://prehraj.to/film/abc")
            waitUntil(timeoutMillis = 60_000) { listed("Bob") }
        }
    }

    @Test
    fun aPhotoSentTwiceIsOneSentTileOfTheMediaSheetAndItsTapPicksItWithItsBytes() = twoNodes { alice, bob ->
        val photo = Photo("recent-1", "jpeg".encodeToByteArray())
        repeat(2) { alice.state.send(bob.state.myNodeId, null, image = photo).join() }
        alice.state.refreshRecentPhotos()
        val sentLabel = getString(Res.string.sent)
        var picked: Photo? = null
        runComposeUiTest {
            setContent { MediaSheet(alice.state, onPick = { picked = it }, onPickVideo = {}, onDismiss = {}) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(sentLabel).fetchSemanticsNodes().isNotEmpty() }
            onAllNodesWithText(sentLabel).assertCountEquals(1)
            onNodeWithText(sentLabel).performClick()
            waitUntil(timeoutMillis = 30_000) { picked != null }
        }
        assertEquals("jpeg", picked?.bytes?.decodeToString())
    }
}
