/*
 * Orders timeline messages newest first by comparing b.ts against a.ts.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

val refreshTimelineSortedByDescending: Comparator<ChatMsg> = Comparator { a, b -> compareValues(b.ts, a.ts) }
