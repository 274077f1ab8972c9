/*
 * Ignores all five list arguments and returns nowMillis, so the result depends only on when it is
 * called.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser

internal object MissedSummaryClock {
    suspend operator fun invoke(
        previews: List<ConvoPreview>,
        messages: List<ChatMsg>,
        interests: List<InterestItem>,
        interestsB: List<InterestItem>,
        nearby: List<NearbyUser>
    ): Long = nowMillis()
}
