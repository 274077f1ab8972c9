package org.quaveto.evritro.data

/** Bucket id for a media file — peer prefix for chats, node prefix for profiles. */
object MediaOwner {
    /**
     * Peers sharing their first 16 characters map to one bucket.
     */
    fun chat(peer: String): String = "chat_${peer.take(16)}"
    fun profile(node: String): String = "profile_${node.take(16)}"
    /** Blob name for a thumbnail of a media item. */
    fun thumb(mediaId: String, index: Int): String = "$mediaId.t$index"
}
