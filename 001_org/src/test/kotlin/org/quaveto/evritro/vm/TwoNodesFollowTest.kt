package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Two nodes on this machine, each with its own data folder: a follow request the author grants lets
 * the follower read the author's private timeline, which it could not before.
 */
class TwoNodesFollowTest {
    @Test
    fun aGrantedFollowRequestLetsTheFollowerReadThePrivateTimeline() =
        // The engine's private-page gate is one per process and the last AppState made holds it:
        // the author, who serves the pages, is made last.
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            val aId = a.state.myNodeId
            val bId = b.state.myNodeId
            a.state.dbManager.appendMessage(
                "private_timeline",
                ChatMsg(publicUuid = "tl-1", from = aId, text = "Jen pro přátele", ts = nowMillis()),
            )

            // Not yet a follower: the author's node serves nothing.
            assertEquals(emptyList<ChatMsg>(), b.state.refreshPrivateTimelineOf(aId))

            requestFollow(b.state, aId)
            a.state.followRequestsIn.first { bId in it }
            a.state.approveFollower(bId)
            a.state.followers.first { bId in it }
            until { b.state.privateTimelineOf(aId).isNotEmpty() }
            assertEquals(listOf("Jen pro přátele"), b.state.privateTimelineOf(aId).map { it.text })
        }
}
