package org.quaveto.evritro.core

/** the fixed quick-reaction bar (a thumbs-up plus a like/laugh/surprise/sad/pray/
 *  fire/no palette). no picker — the set is small and deliberate. kept in core
 *  (pure, no android deps): the ui can only render this exact list. */
object Reactions {
    /**
     * list order is the bar order, with the thumbs-up always first.
     */
    val REACTION_EMOJIS: List<String> =
        listOf("👍", "❤️", "😂", "😮", "😢", "🙏", "🔥", "👎")
}
