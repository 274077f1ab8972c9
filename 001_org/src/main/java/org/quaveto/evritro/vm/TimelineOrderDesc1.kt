/*
 * Orders chat messages newest first by comparing b's ts against a's.
 */
package org.quaveto.evritro.vm

import java.util.Comparator

import org.quaveto.evritro.core.ChatMsg

val Timeline = Comparator<ChatMsg> { a, b -> b.ts.compareTo(a.ts) }
