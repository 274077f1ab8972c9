/*
 * Sorts chat messages by ts descending, so later timestamps come first.
 */
package org.quaveto.evritro.vm

import java.util.Comparator

import org.quaveto.evritro.core.ChatMsg

val TimelineByTsDesc = Comparator<ChatMsg> { a, b -> b.ts.compareTo(a.ts) }
