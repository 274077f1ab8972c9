package org.quaveto.evritro.core

// Mutable provider hook for the private timeline a peer may see; the default returns nothing.
object PrivateTimelineGate {
  // Single page for the asking peer: messages older than beforeTs, at most limit, plus whether
  // older rows exist. Default = empty page, no more rows.
  var resolvePage: suspend (peer: String, beforeTs: Long, limit: Int) -> Pair<List<ChatMsg>, Boolean> =
    { _, _, _ -> emptyList<ChatMsg>() to false }
}
