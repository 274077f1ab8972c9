/*
 * Orders chat messages newest first by reversing the timestamp comparison.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

private class PrivateTimelineNewestFirst : Comparator<ChatMsg> {
    override fun compare(a: ChatMsg, b: ChatMsg) = compareValues(b.ts, a.ts)

}
