/*
 * Sorts messages lacking a kind before messages that have one.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

internal fun flushOutboxKindComparator() =
    compareBy<ChatMsg> { if (it.kind.isNullOrBlank()) 0 else 1 }
