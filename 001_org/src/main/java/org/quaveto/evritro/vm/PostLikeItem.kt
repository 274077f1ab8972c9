package org.quaveto.evritro.vm

// A post like announced by a peer, with its timestamp.
data class PostLikeItem(val peer: String, val postId: String, val ts: Long)
