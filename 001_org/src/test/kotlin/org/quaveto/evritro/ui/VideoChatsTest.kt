package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.onNodeWithTag
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.add
import evritro.shared.generated.resources.subs_later
import evritro.shared.generated.resources.subs_modal_title
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until

/** The VideoChats tab (paid feature Calls) as PSiprApp shows it: WebcamsSubtab over the nearby peers. */
class VideoChatsTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theVideoChatsPageListsThePeersInvitesOnlyWhenCallsArePaidAndAddsATopicTab() {
        val billing = OutsideStandIn().start()
        try {
            twoNodes(mapOf(StandIn.PROPERTY to "http://127.0.0.1:${billing.port}")) { alice, bob ->
                // Both boots have checked role and paid certificates (unpaid), so the role set below stays.
                until { billing.asked.count { it.startsWith("/server.example/paid?key=") } >= 2 }
                // Bob looks for chat: the topic his peers rank first, so the first group tab lists him.
                bob.state.saveMyProfile(bob.state.myProfile.value.copy(lookingFor = "chat")).join()
                until { alice.state.profiles.value[bob.state.myNodeId].let { it.isDisplayable && it?.lookingFor == "chat" } }
                alice.state.setTabHidden(Tab.VideoChats.name, false).join()
                val (label, offer) = runBlocking { getString(Tab.VideoChats.label) to getString(Res.string.subs_modal_title) }
                val (later, add) = runBlocking { getString(Res.string.subs_later) to getString(Res.string.add) }
                fun invites() = runBlocking {
                    bob.state.conversationHistory(alice.state.myNodeId).count { it.kind == MsgKinds.MSG_KIND_VIDEO_INVITE }
                }
                runComposeUiTest {
                    setContent { PSiprApp(alice.state, windowBorder = false) }
                    passGates()
                    onNodeWithTag("tabBar").performScrollToNode(hasText(label))
                    onNodeWithText(label).performClick()
                    val page = hasAnyAncestor(hasTestTag("page_${Tab.VideoChats.name}"))
                    waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Bob") and page).fetchSemanticsNodes().isNotEmpty() }
                    // The group tabs follow the ranked topics; the own row comes first.
                    val left = { name: String -> onNode(hasText(name) and page).fetchSemanticsNode().boundsInRoot.left }
                    assertTrue(left("Chat") < left("Straight"))
                    val top = { name: String -> onNode(hasText(name) and page).fetchSemanticsNode().boundsInRoot.top }
                    assertTrue(top("Alice") < top("Bob"))
                    // Unpaid: the invite opens the subscription offer and sends nothing.
                    onNodeWithText("Invite to call").performClick()
                    waitForIdle()
                    onNodeWithText(offer).assertExists()
                    runBlocking {
                        assertTrue(alice.state.conversationHistory(bob.state.myNodeId).none { it.kind == MsgKinds.MSG_KIND_VIDEO_INVITE })
                    }
                    onNodeWithText(later).performClick()
                    waitForIdle()
                    onNodeWithText(offer).assertDoesNotExist()
                    // Calls paid, from test code only: the invite reaches Bob's chat as a video invite.
                    alice.state._myRole.value = AppRole.PAID
                    onNodeWithText("Invite to call").performClick()
                    waitUntil(timeoutMillis = 30_000) { invites() == 1 }
                    // A topic added from the button becomes the first group tab.
                    onAllNodes(hasClickAction() and page).onLast().performClick()
                    onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("hiking")
                    onNodeWithText(add).performClick()
                    waitUntil(timeoutMillis = 15_000) {
                        onAllNodes(hasText("hiking", substring = true, ignoreCase = true) and page).fetchSemanticsNodes().isNotEmpty()
                    }
                }
                assertTrue("hiking" in alice.state.myProfile.value.lookingFor.orEmpty().lowercase())
            }
        } finally {
            billing.stop()
        }
    }
}
