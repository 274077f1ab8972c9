package org.quaveto.evritro.disco

import kotlinx.serialization.Serializable
import org.quaveto.evritro.core.Announce

/**
 * One gossip datagram. [from] is the disco id of the node that made the frame (kept when the frame
 * is passed on), [topic] the geohash cell or lobby an [announce] belongs to, [peers] the
 * `"<disco id> <host:port>"` entries a node shares with a neighbour.
 */
@Serializable
internal data class GossipFrame(
    val kind: Kind,
    val from: String,
    val topic: String = "",
    val announce: Announce? = null,
    val peers: List<String> = emptyList(),
) {
    enum class Kind {
        /** A node asks to become a neighbour; the answer is [NEIGHBORS]. */
        JOIN,

        /** The sender's known peers. */
        NEIGHBORS,

        /** An announce for [topic]. */
        ANNOUNCE,
    }
}
