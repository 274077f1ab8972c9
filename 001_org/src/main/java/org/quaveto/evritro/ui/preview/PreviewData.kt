/*
 * Builds fixed sample profiles, announces, nearby users and chat messages so previews can render
 * without live data. The builders reuse one another: a nearby user wraps an announce for the same
 * node.
 */
package org.quaveto.evritro.ui.preview

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser

/** Konstantní preview identifikátory. */
const val PREVIEW_MY_NODE = "preview-me"
const val PREVIEW_PEER_NODE = "preview-peer"

fun previewProfile(
    node: String = PREVIEW_PEER_NODE,
    name: String = "Tommy",
) = Profile(nodeId = node, displayName = name, bio = "Ukázkový profil pro preview", age = 32, heightCm = 180, weightKg = 78)

fun previewAnnounce(
    node: String = PREVIEW_PEER_NODE,
    name: String = "Tommy",
    online: Boolean = true,
) = Announce(node, name, loc = CoarseLocation(geohash = "u2fkbn"), age = 32, online = online, ts = nowMillis())

/**
 * The wrapped announce is always offline and the distance is always 2.4 km, whatever the caller
 * passes.
 */
fun previewNearbyUser(
    node: String = PREVIEW_PEER_NODE,
    name: String = "Tommy",
) = NearbyUser(previewAnnounce(node = node, name = name, online = false), distanceKm = 2.4)

/**
 * publicUuid is "preview-msg-" (12 chars) plus the text, cut to 24 chars. Texts that share their
 * first 12 characters therefore get equal ids. The timestamp is one minute before now.
 */
fun previewChatMsg(
    text: String = "Ahoj, tohle je ukázková zpráva.",
    from: String = PREVIEW_PEER_NODE,
    kind: String? = null,
) = ChatMsg(
    publicUuid = "preview-msg-$text".take(24),
    from = from,
    text = text,
    kind = kind,
    ts = nowMillis() - 60_000,
)
