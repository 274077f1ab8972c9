/*
 * Orders map entries by their announce's ts, so the newest announce comes first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce

val relayOutSortedByDescending: Comparator<Map.Entry<String, Announce>> = Comparator { a, b -> compareValues(b.value.ts, a.value.ts) }
