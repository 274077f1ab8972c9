package org.quaveto.evritro.core

/** local phrase-frequency history. push() records a sent phrase at the front;
 *  top() returns the most-re-sent phrases for the quick-composer row.
 *  normalize: trim only (phrases keep case/punctuation the user chose).
 *  ranking: frequency desc, ties broken by most recent first. */
object QuickPhrases {
    /**
     * history is capped at this many sends, so top() counts frequency over the latest 200 only.
     */
    const val KEEP = 200
    // show at most this many phrases
    const val SHOWN = 20
    const val SEP = "\u0001"

    fun push(history: List<String>, text: String): List<String> {
        val t = text.trim()
        // blank or whitespace-only text leaves history unchanged and is never counted.
        if (t.isEmpty()) return history
        // newest goes to index 0, which top() uses for tie-breaking; the 201st-oldest entry drops
        // off.
        return (listOf(t) + history).take(KEEP)
    }

    /** distinct phrases ordered by how often they occur, at most [SHOWN]. */
    fun top(history: List<String>): List<String> =
        history.withIndex().groupBy { it.value }                 // index 0 = most recent
            .entries
            .sortedWith(compareByDescending<Map.Entry<String, List<IndexedValue<String>>>>   // frequency
                { it.value.size }.thenBy { e -> e.value.minOf { it.index } })   // tie: recent
            .take(SHOWN)
            .map { it.key }
}
