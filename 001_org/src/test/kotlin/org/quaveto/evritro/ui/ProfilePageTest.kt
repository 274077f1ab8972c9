/*
 * Drives two booted nodes, or one, through the composed app and checks the outcome in each node's
 * state flows. The helpers wait until a text appears on screen, or until a peer's profile becomes
 * displayable so its notifications and entries can render. Most tests first set up data through
 * AppState calls and wait on a flow with first or until, then compose the screen, act on it, and
 * check the other node's state afterwards. The last test composes only the CLI approval dialog and
 * records what its callback receives.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.follow_request_notif
import evritro.shared.generated.resources.msg_delete
import evritro.shared.generated.resources.notif_heart
import evritro.shared.generated.resources.share_to_private_wall
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.public_sub_timeline
import evritro.shared.generated.resources.tab_public
import evritro.shared.generated.resources.takeover_deny
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.CliApprovalAsk
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.CliApprovalDialog
import org.quaveto.evritro.vm.TestNode
import org.quaveto.evritro.vm.requestFollow
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes
import org.quaveto.evritro.vm.until
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Another person's profile page and what hangs on it: his photo, bio, public album and timeline as
 * Alice opens them, his follow invite she accepts there and its request that his notification
 * opens in his Followers list; a post written in the private timeline sub-tab that reaches a
 * follower; a share through the picker into the private timeline's composer; a deleted last
 * message that leaves Bob's message shown and previewed; the words of the CLI approval dialog.
 */
@OptIn(ExperimentalTestApi::class)
class ProfilePageTest {
    /**
     * Polls the semantics tree until at least one node shows the exact text; the default timeout
     * of one minute allows for delivery between nodes.
     */
    private fun ComposeUiTest.waitForText(text: String, timeout: Long = 60_000) =
        waitUntil(timeoutMillis = timeout) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Asks for the peer's profile and then polls until isDisplayable holds for the cached entry,
     * which may still be null at first.
     */
    private suspend fun displayable(on: TestNode, of: TestNode) {
        on.state.refreshProfile(of.state.myNodeId)
        until { on.state.profiles.value[of.state.myNodeId].isDisplayable }
    }

    @Test
    fun bobsProfileShowsHisBioAlbumAndTimelineAndTheInviteAcceptedThereReachesHisFollowersList() = twoNodes { alice, bob ->
        val (aId, bId) = alice.state.myNodeId to bob.state.myNodeId
        // The bio is made public so that Alice, who does not follow Bob yet, can see it on his
        // page.
        bob.state.saveMyProfile(bob.state.myProfile.value.copy(bio = "Rád vařím", bioPublic = true)).join()
        val album = bob.state.createAlbum("Léto", public = true)
        // The 2,000 bytes follow the pattern 0,1,2,…, wrapping through toByte, which gives the
        // album one non-empty photo.
        bob.state.saveAlbum(album.copy(photos = listOf(Photo("ph-1", ByteArray(2_000) { it.toByte() })))).join()
        bob.state.sendPublic("Dnes grilujeme na Letné").join()
        bob.state.inviteFollower(aId)
        // The invite must have arrived before the page opens, or the approve button would not be
        // there to click.
        alice.state.followInvitesIn.first { bId in it }
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            // Setting this flow opens Bob's profile inside the running shell without any
            // navigation by the test.
            DeepLinks.openProfile.value = bId
            listOf("Rád vařím", "Léto", "Dnes grilujeme na Letné").forEach { waitForText(it) }
            onNodeWithTag("profileGallery").assertExists()
            // Scrolling first brings the button into the viewport, because it sits below the
            // profile content.
            onNodeWithText(S.followerRequestApprove).performScrollTo().performClick()
            // The chevron at the timeline's header opens the whole timeline (the action dock floats over the page's bottom).
            onNodeWithTag("profileTimeline").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithTag("nav_Timeline").fetchSemanticsNodes().isNotEmpty() }
        }
        // Accepting sent Bob a follow request; its notification opens his Followers list, where he confirms it.
        bob.state.followRequestsIn.first { aId in it }
        // Bob needs Alice's profile before the follow-request notification can name her.
        displayable(bob, alice)
        val asks = getString(Res.string.follow_request_notif)
        runComposeUiTest {
            setContent { PSiprApp(bob.state, windowBorder = false) }
            passGates()
            // The timeout here is 30 seconds, shorter than the default, because the request is
            // already in Bob's state.
            waitForText(asks, 30_000)
            onNodeWithText(asks).performClick()
            waitForText("Confirm", 30_000)
            onNodeWithText("Confirm").performClick()
        }
        // Alice's following set gains Bob only after he confirms in his Followers list.
        alice.state._following.first { bId in it }
    }

    @Test
    fun bobsPostInHisPrivateTimelineSubTabReachesAliceWhoFollowsHim() = twoNodes { alice, bob ->
        val (aId, bId) = alice.state.myNodeId to bob.state.myNodeId
        // The follow is set up directly in state, since this test is about the post and not about
        // the follow flow.
        requestFollow(alice.state, bId)
        bob.state.followRequestsIn.first { aId in it }
        bob.state.approveFollower(aId)
        alice.state._following.first { bId in it }
        // The interest from Alice produces the heart notification that Bob's shell then shows.
        alice.state.sendInterest(bId)
        bob.state.interestsIn.first { l -> l.any { it.peer == aId } }
        displayable(bob, alice)
        val heart = getString(Res.string.notif_heart)
        runComposeUiTest {
            setContent { PSiprApp(bob.state, windowBorder = false) }
            passGates()
            // The heart's entry lies over the shell's bottom until its close mark takes it away.
            waitForText(heart, 30_000)
            // Closing the heart entry first keeps it from covering the Public tab's controls that
            // the next clicks use.
            onNodeWithTag("notifClose").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(heart).fetchSemanticsNodes().isEmpty() }
            onNodeWithText(getString(Res.string.tab_public)).performClick()
            onNodeWithText(getString(Res.string.public_sub_timeline)).performClick()
            onNodeWithTag("publicComposer").performTextInput("jen pro přátele")
            onNodeWithTag("publicSend").performClick()
            waitUntil(timeoutMillis = 10_000) {
                // Matching only text inside publicPosts excludes the composer, which might still
                // hold the same words.
                onAllNodes(hasText("jen pro přátele") and hasAnyAncestor(hasTestTag("publicPosts"))).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // Alice fetches Bob's private timeline again on each poll; a null result counts as empty
        // until the post arrives.
        until { alice.state.refreshPrivateTimelineOf(bId).orEmpty().any { it.text == "jen pro přátele" } }
    }

    @Test
    fun aShareGoesThroughThePickerIntoThePrivateTimelineComposer() = withNodes(1) { (node), _ ->
        bootAll(listOf(node))
        val toPrivate = getString(Res.string.share_to_private_wall)
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            passGates()
            // The share carries text and no attachment; setting the flow opens the target picker
            // in the shell.
            DeepLinks.shareIncoming.value = SharedToPublic("Sdílený odkaz", null)
            waitForText(toPrivate, 10_000)
            onNodeWithText(toPrivate).performClick()
            onNodeWithText(getString(Res.string.tab_public)).performClick()
            onNodeWithText(getString(Res.string.public_sub_timeline)).performClick()
            waitUntil(timeoutMillis = 10_000) {
                // The composer must already hold the shared text before Send is pressed, which
                // shows that the picker filled it in.
                onAllNodes(hasTestTag("publicComposer") and hasText("Sdílený odkaz")).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithTag("publicSend").performClick()
        }
        // The post ends up in this node's own private timeline and not in the public one.
        node.state.myPrivateTimeline.first { l -> l.any { it.text == "Sdílený odkaz" } }
    }

    @Test
    fun deletingHerLastMessageLeavesBobsMessageShownAndPreviewed() = twoNodes { alice, bob ->
        val bId = bob.state.myNodeId
        // Bob's message must arrive first, so Alice's reply becomes the newer last message that is
        // then deleted.
        bob.state.send(alice.state.myNodeId, "Posílám plán cesty").join()
        alice.state.conversations.first { l -> l.any { it.peer == bId } }
        runComposeUiTest {
            setContent { ChatScreen(alice.state, bId, {}) }
            waitForText("Posílám plán cesty", 30_000)
            onNodeWithTag("chatComposer").performTextInput("díky")
            onNodeWithTag("chatSend").performClick()
            waitForText(getString(Res.string.msg_delete), 10_000)
            onNodeWithText(getString(Res.string.msg_delete)).performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Díky").fetchSemanticsNodes().isEmpty() }
            onNodeWithText("Posílám plán cesty").assertExists()
        }
        // After the deletion the conversation preview falls back to Bob's message as the last one.
        until { alice.state.conversations.value.firstOrNull { it.peer == bId }?.last?.text == "Posílám plán cesty" }
    }

    @Test
    fun theCliApprovalDialogNamesBothButtonsAndApprovesTheCode() = runComposeUiTest {
        // Captures what the dialog's first callback receives, so the code sent on approval can be
        // checked.
        var answer: String? = null
        setContent {
            CliApprovalDialog(CliApprovalAsk("cli", "r1", "post", Long.MAX_VALUE, "ahoj", codeHint = "123456"), { answer = it }, {})
        }
        // The deny button's label has to be present as well, though it is not clicked.
        onNodeWithText(runBlocking { getString(Res.string.takeover_deny) }).assertExists()
        onNodeWithText(runBlocking { getString(Res.string.ok) }).performClick()
        // Pressing OK passes the ask's code hint to the callback, so the approval carries 123456.
        assertEquals("123456", answer)
    }
}
