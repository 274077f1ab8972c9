package org.quaveto.evritro.core

/** one row of RecentMedia: a (sticker/gif) id I have used, with its use count
 *  and last-used time. */
data class RecentMediaRef(
    val id: String,
    val peer: String,
    val msgId: String,
    val isVideo: Boolean,
    val uses: Int,       // use count
    val ts: Long,        // last-used ms
)
