package org.quaveto.evritro.vm

// An interest announced by a peer, with its timestamp.
data class InterestItem(val peer: String, val ts: Long)
