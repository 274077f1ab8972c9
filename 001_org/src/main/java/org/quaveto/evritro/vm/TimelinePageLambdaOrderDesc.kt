/*
 * Compares messages by ts with operands swapped, putting newer messages earlier.
 */
package org.quaveto.evritro.vm

import java.util.Comparator

import org.quaveto.evritro.core.ChatMsg

val TimelinePageInner = Comparator<ChatMsg> { a, b -> b.ts.compareTo(a.ts) }
