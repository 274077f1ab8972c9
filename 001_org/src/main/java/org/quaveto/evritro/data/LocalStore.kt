/*
 * Declares the contract for a per-profile local store covering chat messages, bans, favorites,
 * string settings, cached profiles and timelines, peers, a queued event log, assembled content and
 * transfer parts. Only some members are abstract; the rest have default bodies that return empty
 * collections, null, false or 0, or do nothing, so an implementation overrides just what it
 * supports. Many defaults are built on `messages(peer)`: metadata, chat lists, single lookups and
 * author filters all reread the full list. Soft deletes combine `message` with `replaceMessage`,
 * and `consumeSwitchClaim` combines `getValue` with `putValue`.
 */
package org.quaveto.evritro.data

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.ChatOrder
import org.quaveto.evritro.core.ParkedProfile
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.provider.AssembledContent
import org.quaveto.evritro.provider.EventDir
import org.quaveto.evritro.provider.QueuedEvent

interface LocalStore {
    suspend fun appendMessage(peer: String, msg: ChatMsg)
    suspend fun messages(peer: String): List<ChatMsg>

    /**
     * By default, metadata is the full message list, so an implementation that can load lighter
     * rows should override this.
     */
    suspend fun messagesMeta(peer: String): List<ChatMsg> = messages(peer)

    // Non-deleted messages newer than [since]; older ones are kept when they carry structured content.
    suspend fun wallMessagesMeta(peer: String, since: Long): List<ChatMsg> =
        messagesMeta(peer).filter {
            // The `since` bound is inclusive, so a message whose `ts` equals `since` is kept.
            !it.deleted && (it.ts >= since || it.group != null || it.taxi != null ||
                it.job != null || it.worker != null || it.order != null)
        }

    suspend fun messagesForChat(peer: String): List<ChatMsg> = messages(peer)
    /**
     * Keeps messages whose send time is strictly below `beforeSortTs`, sorts them with
     * `BY_SEND_TIME` and returns the last `limit` in that order. For example, send times 10, 20,
     * 30 and 40 with `beforeSortTs` 40 and `limit` 2 keep 10, 20 and 30, then return the last two.
     * A `limit` of 0 gives an empty list, and a negative one makes `takeLast` throw.
     */
    suspend fun messagesForChatPage(peer: String, beforeSortTs: Long, limit: Int): List<ChatMsg> =
        messagesForChat(peer).filter { ChatOrder.sendTimeOf(it) < beforeSortTs }
            .sortedWith(ChatOrder.BY_SEND_TIME).takeLast(limit)

    suspend fun videoThumbs(peer: String, mediaId: String): List<ByteArray> = emptyList()

    suspend fun messagesFrom(peer: String, author: String): List<ChatMsg> =
        messages(peer).filter { it.from == author }

    suspend fun messageIdTs(peer: String): List<Pair<String, Long>> = emptyList()

    /**
     * Each pair is a message's `publicUuid` and its `ts`, taken from the author-filtered list.
     */
    suspend fun messageIdsFrom(peer: String, author: String): List<Pair<String, Long>> =
        messagesFrom(peer, author).map { it.publicUuid to it.ts }

    /**
     * By default this performs the same lookup as `message`.
     */
    suspend fun messageMeta(peer: String, msgId: String): ChatMsg? = message(peer, msgId)

    suspend fun receivedAlbumRows(myNodeId: String): List<ReceivedAlbumRow> = emptyList()

    suspend fun cachedTimeline(author: String, onlyPrivate: Boolean, limit: Int): List<ChatMsg> = emptyList()

    suspend fun cachedTimelineIds(author: String, onlyPrivate: Boolean): List<Pair<String, Long>> = emptyList()

    suspend fun cacheTimelinePosts(author: String, onlyPrivate: Boolean, posts: List<ChatMsg>) {}

    suspend fun deleteCachedPosts(author: String, ids: Collection<String>) {}

    suspend fun deleteCachedAuthor(author: String) {}

    suspend fun trimTimelineCache(maxRows: Int) {}

    suspend fun media(peer: String, mediaId: String): ByteArray? = null
    /**
     * Scans the whole list for the first message whose `publicUuid` matches, and returns null when
     * none does.
     */
    suspend fun message(peer: String, msgId: String): ChatMsg? =
        messages(peer).firstOrNull { it.publicUuid == msgId }

    suspend fun deleteMessage(peer: String, msgId: String)
    /**
     * An unknown id returns without change, and an already deleted message is not rewritten. This
     * keeps the call repeatable without extra `replaceMessage` writes.
     */
    suspend fun softDeleteMessage(peer: String, msgId: String) {
        val m = message(peer, msgId) ?: return
        if (!m.deleted) replaceMessage(peer, m.copy(deleted = true))
    }
    /**
     * The default soft delete relies on this to overwrite a stored message with its copy flagged
     * as deleted.
     */
    suspend fun replaceMessage(peer: String, msg: ChatMsg)

    suspend fun deleteConversation(peer: String)

    suspend fun softDeleteConversation(peer: String) {
        // Each non-deleted message goes through `softDeleteMessage`, which looks it up again by
        // id. With the defaults, this rescans the full message list once per message.
        for (m in messagesMeta(peer)) if (!m.deleted) softDeleteMessage(peer, m.publicUuid)
    }

    /**
     * The default does nothing, so a soft delete stays in place unless an implementation overrides
     * this.
     */
    suspend fun undeleteMessage(peer: String, msgId: String) {}

    suspend fun conversations(): List<String>

    suspend fun ban(node: String)
    suspend fun unban(node: String)
    suspend fun bannedIds(): Set<String>

    suspend fun putValue(key: String, value: String)
    suspend fun getValue(key: String): String?

    suspend fun resourceUsage(dnu: Int): List<DailyResourceUsage> = emptyList()
    suspend fun saveResourceUsageDay(day: DailyResourceUsage) {}
    suspend fun pruneResourceUsage(predDatem: String) {}

    suspend fun tabPrefs(): List<TabPref> = emptyList()
    suspend fun saveTabPrefs(prefs: List<TabPref>) {}

    suspend fun favorite(node: String)
    suspend fun unfavorite(node: String)
    suspend fun favoriteIds(): Set<String>

    suspend fun cacheProfile(profile: Profile)
    suspend fun cachedProfile(node: String): Profile?
    suspend fun cachedProfileNodes(): List<String> = emptyList()

    /**
     * The default reports false and stores nothing.
     */
    suspend fun parkProfile(key: String, node: String, name: String, avatar: ByteArray?): Boolean = false
    suspend fun parkedProfiles(): List<ParkedProfile> = emptyList()
    suspend fun setProfileDeleted(pid: String, deleted: Boolean): Boolean = false

    suspend fun switchToParked(key: String, currentKey: String, currentNode: String,
                               currentName: String, currentAvatar: ByteArray?): Boolean = false

    /**
     * Defaults to an empty string when an implementation does not supply an id.
     */
    val profileId: String get() = ""

    suspend fun newProfileForImport(): LocalStore? = null
    suspend fun importTransfer(
        data: ByteArray,
        include: Set<BackupCategory>,
        onProgress: (Float) -> Unit = {},
    ): Boolean = false

    suspend fun activate(): Boolean = false

    /**
     * The claim can be used only once. When the stored value is "1", it is overwritten with an
     * empty string and the call returns true, so the next call returns false until "1" is stored
     * again. Any other value, including null, returns false without writing.
     */
    suspend fun consumeSwitchClaim(): Boolean =
        if (getValue("switch_claim") == "1") { putValue("switch_claim", ""); true } else false

    suspend fun markProfileDeleted(node: String) {}
    suspend fun restoreProfile(node: String) {}

    suspend fun latestIncomingTsByPeer(): Map<String, Long> = emptyMap()

    suspend fun upsertPeer(announce: Announce) {}

    suspend fun peer(node: String): Announce? = null

    suspend fun peers(): List<Announce> = emptyList()

    suspend fun peerIdTs(): Map<String, Long> = emptyMap()

    suspend fun deletePeer(node: String) {}

    /**
     * The default stores nothing and returns 0 as the id.
     */
    suspend fun enqueueEvent(e: QueuedEvent): Long = 0L

    suspend fun pendingEvents(dir: EventDir, limit: Int): List<QueuedEvent> = emptyList()

    suspend fun markEventDone(id: Long, result: String?, processedTs: Long) {}

    suspend fun markEventFailed(id: Long, result: String?, processedTs: Long) {}

    suspend fun bumpEventAttempts(id: Long) {}

    suspend fun eventsFor(kind: String, payloadPrefix: String): List<QueuedEvent> = emptyList()

    suspend fun trimProcessedEvents(maxRows: Int) {}

    suspend fun eventByGid(gid: String): QueuedEvent? = null

    suspend fun eventGidTs(): Map<String, Long> = emptyMap()

    suspend fun pruneForeignEvents(cutoff: Long, me: String) {}

    suspend fun pruneSupersededPresence(onlineType: String, offlineType: String) {}

    suspend fun upsertContent(c: AssembledContent) {}

    suspend fun content(col: String, key: String): AssembledContent? = null

    suspend fun contentOf(col: String): List<AssembledContent> = emptyList()

    suspend fun incompleteContent(): List<AssembledContent> = emptyList()

    suspend fun deleteContent(col: String, key: String) {}

    suspend fun saveAssembledMedia(key: String, bytes: ByteArray) {}

    suspend fun readAssembledMedia(key: String): ByteArray? = null

    suspend fun savePart(transfer: String, seq: Int, bytes: ByteArray) {}

    suspend fun readPart(transfer: String, seq: Int): ByteArray? = null

    suspend fun deleteParts(transfer: String) {}

    suspend fun wipeAll() {}

    /**
     * The default migrates nothing, never calls `onProgress` and returns 0.
     */
    suspend fun migrateLegacyMedia(
        delayPerFileMs: Long = 0, onProgress: (migrated: Int, src: Int) -> Unit = { _, _ -> },
    ): Int = 0
}
