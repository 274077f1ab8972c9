/*
 * Orders chat messages newest first, so a larger ts sorts earlier.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

val refreshPrivateTimelineSortedByDescending: Comparator<ChatMsg> =
    Comparator { a, b -> compareValues(b.ts, a.ts) }
