package org.quaveto.evritro.core

// Mutable provider hooks for the chat timeline; the defaults return nothing.
object TimelineGate {
  // Resolves the full timeline. Default = empty.
  var resolve: suspend () -> List<ChatMsg> = { emptyList() }

  // Single page for the beforeTs cursor of at most limit messages, plus whether older rows exist.
  // Default = empty page, no more rows.
  var resolvePage: suspend (beforeTs: Long, limit: Int) -> Pair<List<ChatMsg>, Boolean> =
    { _, _ -> emptyList<ChatMsg>() to false }
}
