@file:JvmName("PostOwnTextKt")

package org.quaveto.evritro.core

// The author's OWN words in a post. Lines starting with the quote prefix (↪) are quoted
// text and don't count. Null text or nothing left → null.
const val QUOTE_PREFIX = "↪"

/**
 * Indented quote lines are dropped too. The rest is joined with spaces, so "hi\n↪ old" gives "hi".
 */
fun ChatMsg.ownText(): String? =
    text?.lines()?.filterNot { it.trimStart().startsWith(QUOTE_PREFIX) }
        ?.joinToString(" ")?.trim()?.takeIf { it.isNotBlank() }
