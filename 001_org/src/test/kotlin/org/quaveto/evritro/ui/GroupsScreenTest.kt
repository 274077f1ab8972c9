package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.group_invite
import evritro.shared.generated.resources.group_leave
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import kotlin.test.Test

/** The groups list: the owner invites a nearby peer from the group's detail; the peer, once in, leaves from his. */
class GroupsScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun anInviteFromTheDetailBringsThePeerInAndHisLeaveTakesHimOut() = twoNodes { alice, bob ->
        val aliceId = alice.state.myNodeId
        val bobId = bob.state.myNodeId
        val (invite, leave) = getString(Res.string.group_invite) to getString(Res.string.group_leave)
        alice.state.createGroup("Sousedé", "Dvůr", null).join()

        // Alice opens the group and invites Bob, who is nearby.
        runComposeUiTest {
            setContent { GroupsScreen(alice.state) {} }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Sousedé").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Sousedé").performClick()
            onNodeWithText(invite).performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Bob").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Bob").performClick()
        }
        // Bob accepts the invite his chat received; Alice's group then holds him.
        until { bob.state.conversationHistory(aliceId).any { it.kind == MsgKinds.MSG_KIND_GROUP_INVITE } }
        val msg = bob.state.conversationHistory(aliceId).first { it.kind == MsgKinds.MSG_KIND_GROUP_INVITE }
        bob.state.acceptGroupInvite(msg.text!!).join()
        until { bobId in alice.state.groups.value.single().members }

        // Bob sees the group in his list and leaves it from its detail.
        runComposeUiTest {
            setContent { GroupsScreen(bob.state) {} }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Sousedé").fetchSemanticsNodes().isNotEmpty() }
            onAllNodesWithText("Sousedé").onFirst().performClick()
            onNodeWithText(leave).performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Sousedé").fetchSemanticsNodes().isEmpty() }
        }
        until { alice.state.groups.value.single().members == listOf(aliceId) }
    }
}
