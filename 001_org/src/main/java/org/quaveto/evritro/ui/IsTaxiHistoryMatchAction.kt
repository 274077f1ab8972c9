/*
 * A predicate that tells whether a chat message refers to a taxi post that has an active entry in
 * the taxi history state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.State

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.TaxiHistoryEntry

class IsTaxiHistoryMatchAction(private val taxiHistory: State<List<TaxiHistoryEntry>>) :
    (ChatMsg) -> Boolean {
    override fun invoke(m: ChatMsg): Boolean {
        // A message with no taxi payload, or with a null postId, never matches.
        val postId = m.taxi?.postId ?: return false
        return readTaxiHistory(taxiHistory).any {
            // An active entry matches on the bare post id or on that id with "offer:" in front.
            // For example, post 42 matches entry id 42 or offer:42. Inactive entries never match.
            it.active && (it.id == postId || it.id == "offer:" + postId)
        }
    }
}
