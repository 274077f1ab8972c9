package org.quaveto.evritro.core

import kotlin.comparisons.compareBy

/**
 * Canonical message ordering: by the original send time (sortTs, else
 * localTs, else ts), then by ts; publicUuid stabilizes equal instances.
 */
object ChatOrder {
    /**
     * A zero or negative sortTs or localTs counts as unset.
     */
    fun sendTimeOf(msg: ChatMsg): Long = when {
        msg.sortTs > 0 -> msg.sortTs
        msg.localTs > 0 -> msg.localTs
        else -> msg.ts
    }

    /**
     * Ties fall back to ts, then publicUuid, so equal send times still sort deterministically.
     */
    val BY_SEND_TIME: Comparator<ChatMsg> = compareBy(::sendTimeOf, { it.ts }, { it.publicUuid })
}
