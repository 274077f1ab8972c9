package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Two nodes on this machine: the private posts fetched from a followed author are kept in the
 * follower's private feed and show in its feed of followed private posts.
 */
class TwoNodesFollowedFeedTest {
    @Test
    fun fetchedPrivatePostsOfAFollowedAuthorShowInTheFollowersFeed() =
        // The author, who serves the private pages through the process-wide gate, is made last.
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            val aId = a.state.myNodeId
            val bId = b.state.myNodeId
            a.state.dbManager.appendMessage(
                "private_timeline",
                ChatMsg(publicUuid = "tl-2", from = aId, text = "Jen pro sledující", ts = nowMillis()),
            )
            requestFollow(b.state, aId)
            a.state.followRequestsIn.first { bId in it }
            a.state.approveFollower(bId)

            // The approval makes the follower fetch the page; the feed then reads what was kept.
            until { b.state.privateTimelineOf(aId).isNotEmpty() }
            b.state.fetchFollowedPrivate(aId)
            val feed = b.state.followedPrivatePosts.first { l -> l.any { it.from == aId } }
            assertEquals(listOf("Jen pro sledující"), feed.filter { it.from == aId }.map { it.text })
        }
}
