/*
 * After 20 seconds, and only when imSpamListed, sends a spam_login reaction to each seen promo
 * peer other than this node.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.delay

internal suspend fun AppState.spamLoginReactions() {
    delay(20_000)
    if (!imSpamListed()) return
    val rkey = seen.values.map { it.nodeId }.filter { it != myNodeId && peerIsPromo(it) }
    for (pk in rkey) sendReaction(pk, "spam_login", myNodeId, "1.0.184")
}
