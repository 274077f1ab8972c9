package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

/**
 * Fetches a peer's timeline, passing the ids already held.
 *
 * @param peer peer whose timeline is fetched
 * @param have ids already held
 * @return fetched messages paired with a list of ids
 */
suspend fun AppState.refreshTimelineFetch(
    peer: String,
    have: List<String>,
): Pair<List<ChatMsg>, List<String>>? = eventManager.fetchTimeline(peer, have)
