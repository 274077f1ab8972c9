/*
 * Orders pairs newest first, going by the ts of each pair's message.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

val refreshRecentPhotosByPairTs: Comparator<Pair<String, ChatMsg>> =
    Comparator { a, b -> compareValues(b.second.ts, a.second.ts) }
