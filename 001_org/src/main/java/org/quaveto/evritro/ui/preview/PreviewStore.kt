/*
 * Holds chat messages, key-value pairs, cached profiles and banned and favorite node ids in plain
 * in-memory maps and sets, so LocalStore callers can run without persistence. Each override reads
 * or writes these collections directly, and reads return copies made by toList or toSet.
 */
package org.quaveto.evritro.ui.preview

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.data.LocalStore

// In-memory store for previews; members not overridden here use LocalStore's defaults.
class PreviewStore: LocalStore {

    /**
     * Keyed by peer, and each list keeps append order.
     */
    val msgs = mutableMapOf<String, MutableList<ChatMsg>>()
    val kv = mutableMapOf<String, String>()
    private val profiles = mutableMapOf<String, Profile>()
    private val banned = mutableSetOf<String>()
    private val favs = mutableSetOf<String>()

    override suspend fun appendMessage(peer: String, msg: ChatMsg) {
        msgs.getOrPut(peer) { mutableListOf() }.add(msg)
    }

    override suspend fun messages(peer: String) = msgs[peer]?.toList() ?: emptyList()
    override suspend fun deleteMessage(peer: String, msgId: String) {
        // Removes every message with that publicUuid; an emptied list stays, so the peer still
        // appears in conversations().
        msgs[peer]?.removeAll { it.publicUuid == msgId }
    }

    override suspend fun replaceMessage(peer: String, msg: ChatMsg) {
        val l = msgs[peer] ?: return
        // Only the first match is replaced; an unknown peer or id changes nothing.
        val i = l.indexOfFirst { it.publicUuid == msg.publicUuid }
        if (i >= 0) l[i] = msg
    }

    /**
     * Unit.apply runs the block and returns Unit.
     */
    override suspend fun deleteConversation(peer: String) = Unit.apply {
        msgs.remove(peer)
    }

    override suspend fun conversations() = msgs.keys.toList()
    override suspend fun ban(node: String) = Unit.apply { banned += node }
    override suspend fun unban(node: String) = Unit.apply { banned -= node }
    override suspend fun bannedIds() = banned.toSet()
    override suspend fun putValue(key: String, value: String) = Unit.apply {
        kv[key] = value
    }

    override suspend fun getValue(key: String): String? = kv[key]
    override suspend fun favorite(node: String) = Unit.apply { favs += node }
    override suspend fun unfavorite(node: String) = Unit.apply { favs -= node }

    override suspend fun favoriteIds() = favs.toSet()
    override suspend fun cacheProfile(profile: Profile) =
        Unit.apply { profiles[profile.nodeId] = profile }

    override suspend fun cachedProfile(node: String): Profile? = profiles[node]
}
