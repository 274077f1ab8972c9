/*
 * Orders chat messages from newest to oldest by their ts value.
 */
package org.quaveto.evritro.vm

import java.util.Comparator

import org.quaveto.evritro.core.ChatMsg

val TimelinePage = Comparator<ChatMsg> { a, b -> b.ts.compareTo(a.ts) }
