/*
 * Recomputes each node's latest post time from the posts list on every comparison, with nothing
 * cached between calls.
 */
package org.quaveto.evritro.ui

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg

// Orders announces by the newest post of their node, newest first.
class PostsByAuthorDescending<T>(
    private val posts: List<ChatMsg>,
) : Comparator<T> {

    /**
     * Each call scans posts twice, so the cost grows with the size of posts for every pair that is
     * compared.
     */
    override fun compare(a: T, b: T): Int {
        val announceB = b as Announce
        // A node with no posts gets 0. For example, latestA 500 and latestB 900 make
        // compareValues(900, 500) positive, so b sorts first.
        val latestB = posts.filter {
            it.from == announceB.nodeId
        }.maxOfOrNull { it.ts } ?: 0L

        val announceA = a as Announce
        val latestA = posts.filter {
            it.from == announceA.nodeId
        }.maxOfOrNull { it.ts } ?: 0L

        return compareValues(latestB, latestA)
    }
}
