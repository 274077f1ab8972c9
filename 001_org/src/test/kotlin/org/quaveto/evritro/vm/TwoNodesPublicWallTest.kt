package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Two nodes on this machine, each with its own data folder: a public post made on one shows on the
 * other's wall, and a like given there reaches the author's count.
 */
class TwoNodesPublicWallTest {
    @Test
    fun aPublicPostShowsOnThePeersWallAndItsLikeReachesTheAuthorsCount() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.sendPublic("Dnes grilujeme na Letné").join()
        val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId } }.single { it.from == aId }
        assertEquals("Dnes grilujeme na Letné", post.text)

        b.state.toggleLike(post)
        b.state.postLikeCounts.first { it[post.publicUuid] == 1 }
        assertTrue(post.publicUuid in b.state.likedPosts.value)
        // The author counts who liked, once per peer.
        val likers = a.state.postLikers.first { l -> l.any { it.postId == post.publicUuid } }
        assertEquals(listOf(bId), likers.filter { it.postId == post.publicUuid }.map { it.peer })

        // Withdrawing the like takes it off the author's count.
        b.state.toggleLike(post)
        a.state.postLikers.first { l -> l.none { it.postId == post.publicUuid } }
        assertTrue(post.publicUuid !in b.state.likedPosts.value)
    }
}
