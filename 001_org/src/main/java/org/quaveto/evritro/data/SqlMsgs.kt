/*
 * Stores and loads chat messages for one profile id in the SQL database, keeping each message as a
 * row whose photo, video and album are held apart under an owner key made from the peer. Writing
 * goes through save, which stores the nested media through SqlMedia and saveAlbum and then writes
 * only their ids into the message row. Every read that returns ChatMsg objects goes through
 * assemble, which loads the owner's media rows, albums and album items once per call and rebuilds
 * each message from them. Because media is keyed by owner rather than by message, the delete
 * methods must clear album items, albums and media by hand alongside the message rows.
 */
package org.quaveto.evritro.data

import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.PeerClock
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.db.EvritroDb

/**
 * Every query is scoped by pid; files is used directly only by deleteConversation and is otherwise
 * handed to SqlMedia.
 */
class SqlMsgs(private val pid: String, private val db: EvritroDb, private val files: MediaFiles) {
    /**
     * Shares pid, db and files with this class, so media rows live in the same profile scope as
     * the messages that point at them.
     */
    private val media = SqlMedia(pid, db, files)

    fun save(peer: String, msg: ChatMsg) {
        // now is read once so the stored local time and the sort timestamp come from the same
        // instant.
        val owner = MediaOwner.chat(peer); val now = nowMillis()
        // persist the nested media first, then keep just references in the row
        msg.image?.let { media.savePhoto(owner, it) }
        msg.video?.let { media.saveVideo(owner, it) }
        msg.album?.let { saveAlbum(owner, it) }
        // Flags are stored as 1 or 0, matching the != 0L checks in assemble; taxi, order, job and
        // worker go in as JSON text and are decoded again in assemble.
        db.evritroQueries.upsertMsg(
            pid, peer, msg.publicUuid, msg.ts, msg.from, msg.text, msg.kind, msg.sig,
            if (msg.alert) 1 else 0, msg.group, msg.mention,
            msg.taxi?.let { Json.encodeToString(TaxiRide.serializer(), it) }, msg.image?.id, msg.video?.id, msg.album?.id,
            msg.order?.let { Json.encodeToString(OrderPayload.serializer(), it) },
            msg.job?.let { Json.encodeToString(JobPost.serializer(), it) },
            msg.worker?.let { Json.encodeToString(WorkerCard.serializer(), it) },
            if (msg.deleted) 1 else 0, if (msg.business) 1 else 0, now,
            PeerClock.sortTsFor(msg.from, msg.ts, now))
    }

    /**
     * Uses the same deleteMsg query that delete runs last, but leaves the message's photo, video
     * and album rows in place.
     */
    fun markDeleted(peer: String, msgId: String) { db.evritroQueries.deleteMsg(pid, peer, msgId) }

    // undo of markDeleted
    fun undelete(peer: String, msgId: String) { db.evritroQueries.undeleteMsg(pid, peer, msgId) }

    // soft-delete the whole conversation: tombstone every message, then remove the conversation entry
    fun softDeleteConversation(peer: String) {
        db.evritroQueries.softDeleteMsgsFor(pid, peer)
        db.evritroQueries.removeConvo(pid, peer)
    }

    /**
     * videoBytes defaults to withBytes, so a caller can load photo bytes while skipping the
     * heavier video bytes.
     */
    fun all(peer: String, withBytes: Boolean, videoBytes: Boolean = withBytes): List<ChatMsg> =
        assemble(peer, db.evritroQueries.messagesFor(pid, peer).executeAsList(), withBytes, videoBytes, withThumbs = true)

    // newest-first DB page for a chat's message list, returned oldest-first for display.
    fun page(peer: String, beforeSortTs: Long, limit: Int): List<ChatMsg> {
        // Skips bytes and thumbnails to keep a page light; asReversed returns a reversed view of
        // the list rather than a copy.
        val rows = db.evritroQueries.messagesForChatPage(pid, peer, beforeSortTs, limit.toLong()).executeAsList()
        return assemble(peer, rows, withBytes = false, videoBytes = false, withThumbs = false).asReversed()
    }

    /**
     * Lets the UI fetch thumbnails for one clip on demand, since page loads none.
     */
    fun videoThumbs(peer: String, videoId: String): List<ByteArray> =
        media.thumbsOf(MediaOwner.chat(peer), videoId)

    // wall messages since `since`, without media bytes; video clips keep their thumbnails.
    fun wall(peer: String, since: Long): List<ChatMsg> =
        assemble(peer, db.evritroQueries.wallMessagesFor(pid, peer, since).executeAsList(), withBytes = false, withThumbs = true)

    // compact rows for received albums; no full Album assembly.
    fun receivedAlbums(myNodeId: String): List<ReceivedAlbumRow> =
        db.evritroQueries.receivedAlbumRows(pid, myNodeId).executeAsList().map {
            // Integer flags from the row become booleans by comparing with 0.
            ReceivedAlbumRow(it.peer, it.msg_id, it.ts, it.from_node, it.album_id, it.hide_after_seen != 0L, it.erotic != 0L)
        }

    // every message after `ts`, queried directly instead of filtering all(...).
    fun since(peer: String, ts: Long, withBytes: Boolean): List<ChatMsg> =
        assemble(peer, db.evritroQueries.messagesSince(pid, peer, ts).executeAsList(), withBytes)

    /**
     * Both photo and video bytes follow withBytes here, because assemble's videoBytes defaults to
     * it.
     */
    fun fromAuthor(peer: String, author: String, withBytes: Boolean): List<ChatMsg> =
        assemble(peer, db.evritroQueries.messagesFromAuthor(pid, peer, author).executeAsList(), withBytes)

    // cheap id:ts headers only; loads no albums or media.
    fun idTs(peer: String): List<Pair<String, Long>> =
        db.evritroQueries.msgIdTs(pid, peer).executeAsList().map { it.public_uuid to it.ts }

    /**
     * Same id and timestamp header shape as idTs, limited to one author.
     */
    fun idsFromAuthor(peer: String, author: String): List<Pair<String, Long>> =
        db.evritroQueries.messageIdsFromAuthor(pid, peer, author).executeAsList()
            .map { it.public_uuid to it.ts }

    /**
     * Even for a single row, assemble still loads all media rows, albums and album items for the
     * peer's owner.
     */
    fun one(peer: String, msgId: String, withBytes: Boolean): ChatMsg? =
        db.evritroQueries.messageById(pid, peer, msgId).executeAsOneOrNull()
            ?.let { assemble(peer, listOf(it), withBytes).firstOrNull() }

    // drop exactly one message together with its photo/video and its album and album items.
    fun delete(peer: String, msgId: String) {
        val owner = MediaOwner.chat(peer)
        // If no such message exists, nothing is deleted and the call returns quietly.
        val m = db.evritroQueries.messageById(pid, peer, msgId).executeAsOneOrNull() ?: return
        listOfNotNull(m.image_id, m.video_id).forEach { media.delete(owner, it) }
        m.album_id?.let { aid ->
            db.evritroQueries.albumItems(pid, owner, aid).executeAsList().forEach { media.delete(owner, it.media_id) }
            db.evritroQueries.clearAlbumItems(pid, owner, aid)
            db.evritroQueries.deleteAlbum(pid, owner, aid)
        }
        db.evritroQueries.deleteMsg(pid, peer, msgId)
    }

    // newest incoming message timestamp per peer
    fun latestIncomingByPeer(): Map<String, Long> =
        db.evritroQueries.newestIncomingTs(pid).executeAsList()
            .mapNotNull { row -> row.ts?.let { row.peer to it } }
            .toMap()

    /**
     * Hard removal of a conversation: row data goes first, then the conversation entry, and the
     * owner's files on disk last.
     */
    fun deleteConversation(peer: String) {
        val owner = MediaOwner.chat(peer)
        db.evritroQueries.deleteMsgsFor(pid, peer); db.evritroQueries.deleteAlbumItemsForOwner(pid, owner)
        db.evritroQueries.deleteAlbumsForOwner(pid, owner); db.evritroQueries.deleteMediaForOwner(pid, owner)
        db.evritroQueries.removeConvo(pid, peer)
        files.deleteOwner(owner)
    }

    /**
     * Media is stored before the album row, so by the time the album row is written its item rows
     * can point at media ids that already exist.
     */
    private fun saveAlbum(owner: String, album: Album) {
        album.photos.forEach { media.savePhoto(owner, it) }; album.videos.forEach { media.saveVideo(owner, it) }
        db.evritroQueries.upsertAlbum(
            pid, owner, album.id, album.name, if (album.hideAfterSeen) 1 else 0,
            if (album.public) 1 else 0, if (album.erotic) 1 else 0, album.ts
        )
        // Items are cleared and rewritten so a re-saved album ends with exactly its current
        // members; photos come first, then videos, with ord set to their index, so 2 photos and 1
        // video get ord 0, 1 and 2.
        db.evritroQueries.clearAlbumItems(pid, owner, album.id)
        (album.photos.map { it.id } + album.videos.map { it.id }).forEachIndexed { i, id -> db.evritroQueries.addAlbumItem(pid, owner, album.id, id, i.toLong()) }
    }

    private fun assemble(
        peer: String,
        rows: List<org.quaveto.evritro.db.Msg>,
        withBytes: Boolean,
        videoBytes: Boolean = withBytes,
        withThumbs: Boolean = true,
    ): List<ChatMsg> {
        // Returns early so an empty result costs no owner-wide media or album queries.
        if (rows.isEmpty()) return emptyList()
        val owner = MediaOwner.chat(peer)
        // These three lookups are built once per call and shared by every row, instead of querying
        // per message.
        val mediaRows = media.rowsOf(owner)
        val albums = db.evritroQueries.albumsForOwner(pid, owner).executeAsList().associateBy { it.id }
        val items = db.evritroQueries.albumItemsForOwner(pid, owner).executeAsList().groupBy { it.album_id }
        return rows.map { m ->
            val image = m.image_id?.let { media.photoOf(owner, mediaRows[it], it, withBytes) }
            val video = m.video_id?.let { media.videoOf(owner, mediaRows[it], it, videoBytes, withThumbs) }
            val album = m.album_id?.let { aid ->
                val a = albums[aid] ?: return@let null
                // Sorting by ord restores the order saveAlbum wrote, and the kind filters below
                // split it back into photos and videos.
                val ids = items[aid].orEmpty().sortedBy { it.ord }.map { it.media_id }
                Album(a.id, a.name,
                    ids.filter { MediaKind.of(mediaRows[it]?.kind ?: "") == MediaKind.PHOTO }.map { media.photoOf(owner, mediaRows[it], it, withBytes) },
                    ids.filter { MediaKind.of(mediaRows[it]?.kind ?: "") == MediaKind.VIDEO }.map { media.videoOf(owner, mediaRows[it], it, videoBytes, withThumbs) },
                    a.hide_after_seen != 0L, a.public_ != 0L, a.erotic != 0L, a.ts
                )
            }
            // Each JSON payload is decoded inside runCatching, so malformed text leaves only that
            // field null instead of failing the whole read.
            ChatMsg(m.public_uuid, m.from_node, m.text, image, video, album, m.kind, m.ts, m.biz != 0L,
                deleted = m.deleted != 0L,
                localTs = m.local_ts, sortTs = m.sort_ts,
                sig = m.sig, alert = m.alert != 0L, group = m.grp, mention = m.mention,
                taxi = m.taxi?.let { runCatching { Json.decodeFromString(TaxiRide.serializer(), it) }.getOrNull() },
                job = m.job_json?.let { runCatching { Json.decodeFromString(JobPost.serializer(), it) }.getOrNull() },
                worker = m.worker_json?.let { runCatching { Json.decodeFromString(WorkerCard.serializer(), it) }.getOrNull() },
                order = m.order_json?.let { runCatching { Json.decodeFromString(OrderPayload.serializer(), it) }.getOrNull() })
        }
    }
}
