/*
 * Builds a comparator ordering chat messages by ascending seq value.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

private fun chatSeqComparator() =
    compareBy<ChatMsg> { it.seq }
