package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.ChatMsg

// Suspending read and write operations over cached messages, timelines, album rows
// and media, each run on the IO dispatcher.
class DbLocalStore(
    driverFactory: DriverFactory,
    private val identity: LocalIdentity,
) : LocalStore {
    /**
     * One database instance backs every helper below, so they all read and write through the same
     * driver.
     */
    private val db: EvritroDb = EvritroDb(driverFactory.create())
    private val msg: SqlMsg = SqlMsg(db)

    /**
     * Only this helper also receives the local identity; the others are built from the database
     * alone.
     */
    private val msgs: SqlMsgs = SqlMsgs(db, identity)

    private val files: FileMediaFiles = FileMediaFiles(driverFactory, db)

    private val timelineCache: SqlTimelineCache = SqlTimelineCache(db)

    /**
     * Every call switches to Dispatchers.IO, so callers may invoke these from the main thread
     * without blocking it on database or file work.
     */
    override suspend fun messageIdsFrom(
        peer: String,
        author: String,
    ): List<Pair<String, Long>> = withContext(Dispatchers.IO) { msgs.idsFromAuthor(peer, author) }

    override suspend fun messageIdTs(peer: String): List<Pair<String, Long>> =
        withContext(Dispatchers.IO) { msgs.idTs(peer) }

    override suspend fun messageMeta(
        peer: String,
        msgId: String,
    ): ChatMsg? = withContext(Dispatchers.IO) { msgs.one(peer, msgId, false) }

    override suspend fun receivedAlbumRows(myNodeId: String): List<ReceivedAlbumRow> =
        withContext(Dispatchers.IO) { msgs.receivedAlbums(myNodeId) }

    override suspend fun cachedTimeline(
        author: String,
        onlyPrivate: Boolean,
        limit: Int,
    ): List<ChatMsg> = withContext(Dispatchers.IO) { timelineCache.timeline(author, onlyPrivate, limit) }

    override suspend fun cachedTimelineIds(
        author: String,
        onlyPrivate: Boolean,
    ): List<Pair<String, Long>> = withContext(Dispatchers.IO) { timelineCache.ids(author, onlyPrivate) }

    override suspend fun cacheTimelinePosts(
        author: String,
        onlyPrivate: Boolean,
        posts: List<ChatMsg>,
    ) = withContext(Dispatchers.IO) { timelineCache.save(author, onlyPrivate, posts) }

    override suspend fun deleteCachedPosts(
        author: String,
        ids: Collection<String>,
    ) = withContext(Dispatchers.IO) { timelineCache.delete(author, ids) }

    /**
     * The block body drops deleteAuthor's result, so this override returns Unit.
     */
    override suspend fun deleteCachedAuthor(author: String) {
        withContext(Dispatchers.IO) { timelineCache.deleteAuthor(author) }
    }

    override suspend fun trimTimelineCache(maxRows: Int) {
        withContext(Dispatchers.IO) { timelineCache.trimTo(maxRows) }
    }

    override suspend fun media(
        peer: String,
        mediaId: String,
    ): ByteArray? =
        withContext(Dispatchers.IO) {
            // Chat media is looked up under the peer's chat owner; a null result is passed
            // straight through to the caller.
            files.read(MediaOwner.chat(peer), mediaId)
        }
}
