/*
 * Wraps one SqlDriver with one method per SQL statement, covering profile slots, messages, media
 * and albums, profiles, small per-profile sets, the timeline cache, peers, an event queue,
 * content, legacy JSON tables, tab preferences and usage stats. A read is built as a BoundQuery,
 * or as SQLDelight's Query factory when it takes no parameters, and runs only when a caller
 * executes it; it registers listeners on the tables it reads. A write goes through write, which
 * runs at once and then calls notifyQueries for the tables it names, so live queries on those
 * tables run again. Most statements filter on pid; allSlots, lastEventId and the legacy, tab_pref
 * and wipe statements span every profile. Each mapper reads cursor indexes in the order of its
 * SELECT list, so a column constant, its mapper and the matching upsert bindings must change
 * together.
 */
package org.quaveto.evritro.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Every statement of the database, in the shape SQLDelight generates from Evritro.sq: SELECTs return
 * a [Query] that maps each row into its row class, the other statements run at once and notify the
 * listeners of the tables they touch. Values always travel as bound parameters.
 *
 * Row columns are always named in the row class order rather than read with `*`, because a migrated
 * file holds some columns (profile.demo, for one) in another place than a freshly created one.
 */
class EvritroQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {

  // ===== profile_slot ======================================================================

  fun activeSlot(): Query<Profile_slot> = Query(1, arrayOf("profile_slot"), driver, "Evritro.sq",
      "activeSlot", "SELECT $SLOT_COLUMNS FROM profile_slot WHERE active = 1 LIMIT 1", ::slotRow)

  /**
   * Returns every slot row for pid, deleted ones included, because no column other than pid is
   * tested.
   */
  fun slotByPid(pid: String): Query<Profile_slot> = BoundQuery(2, arrayOf("profile_slot"),
      "slotByPid", "SELECT $SLOT_COLUMNS FROM profile_slot WHERE pid = ?", 1, {
    bindString(0, pid)
  }, ::slotRow)

  /**
   * Ordered by created, with pid as the tiebreak, so slots that share a created value still come
   * out in a fixed order. The deleted flag is not filtered.
   */
  fun allSlots(): Query<Profile_slot> = Query(3, arrayOf("profile_slot"), driver, "Evritro.sq",
      "allSlots", "SELECT $SLOT_COLUMNS FROM profile_slot ORDER BY created, pid", ::slotRow)

  /**
   * INSERT OR REPLACE deletes a row that clashes on a unique key and inserts a new one. So
   * deleted, the one slot column not listed here, goes back to its column default on a replace
   * instead of keeping its old value. setSlotMeta and setSlotParked change single columns without
   * that reset.
   */
  fun upsertSlot(
    pid: String,
    name: String,
    key: String,
    created: Long,
    parked_at: Long,
    active: Long,
  ): QueryResult<Long> = write(4, """
      |INSERT OR REPLACE INTO profile_slot(pid, name, key, created, parked_at, active)
      |VALUES (?, ?, ?, ?, ?, ?)
      """.trimMargin(), 6, "profile_slot") {
    bindString(0, pid)
    bindString(1, name)
    bindString(2, key)
    bindLong(3, created)
    bindLong(4, parked_at)
    bindLong(5, active)
  }

  /**
   * When pid matches no row, the UPDATE changes nothing and raises no error.
   */
  fun setSlotMeta(name: String, key: String, pid: String): QueryResult<Long> = write(5,
      "UPDATE profile_slot SET name = ?, key = ? WHERE pid = ?", 3, "profile_slot") {
    bindString(0, name)
    bindString(1, key)
    bindString(2, pid)
  }

  fun setSlotParked(parked_at: Long, pid: String): QueryResult<Long> = write(6,
      "UPDATE profile_slot SET parked_at = ? WHERE pid = ?", 2, "profile_slot") {
    bindLong(0, parked_at)
    bindString(1, pid)
  }

  fun setSlotDeleted(deleted: Long, pid: String): QueryResult<Long> = write(7,
      "UPDATE profile_slot SET deleted = ? WHERE pid = ?", 2, "profile_slot") {
    bindLong(0, deleted)
    bindString(1, pid)
  }

  /**
   * Clears the flag on every slot. setActiveSlot sets only one row, so switching slots takes
   * clearActiveSlot first. Without it, two rows can hold active = 1, and activeSlot, whose LIMIT 1
   * has no ORDER BY, may return either of them.
   */
  fun clearActiveSlot(): QueryResult<Long> = write(8, "UPDATE profile_slot SET active = 0", 0,
      "profile_slot")

  fun setActiveSlot(pid: String): QueryResult<Long> = write(9,
      "UPDATE profile_slot SET active = 1 WHERE pid = ?", 1, "profile_slot") {
    bindString(0, pid)
  }

  /**
   * Removes only the profile_slot row. Rows in the other tables that carry the same pid stay until
   * their own statements delete them.
   */
  fun deleteSlot(pid: String): QueryResult<Long> = write(10,
      "DELETE FROM profile_slot WHERE pid = ?", 1, "profile_slot") {
    bindString(0, pid)
  }

  // ===== msg ===============================================================================

  /**
   * Keeps local_ts and sort_ts of a row that is already there, so a replaced message keeps its
   * place in the chat.
   */
  fun upsertMsg(
    pid: String,
    peer: String,
    public_uuid: String,
    ts: Long,
    from_node: String,
    text: String?,
    kind: String?,
    sig: String?,
    alert: Long,
    grp: String?,
    mention: String?,
    taxi: String?,
    image_id: String?,
    video_id: String?,
    album_id: String?,
    order_json: String?,
    job_json: String?,
    worker_json: String?,
    deleted: Long,
    biz: Long,
    local_ts: Long,
    sort_ts: Long,
  ): QueryResult<Long> = write(11, """
      |INSERT INTO msg($MSG_COLUMNS)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
      |ON CONFLICT(pid, peer, public_uuid) DO UPDATE SET
      |    ts = excluded.ts, from_node = excluded.from_node, text = excluded.text,
      |    kind = excluded.kind, sig = excluded.sig, alert = excluded.alert, grp = excluded.grp,
      |    mention = excluded.mention, taxi = excluded.taxi, image_id = excluded.image_id,
      |    video_id = excluded.video_id, album_id = excluded.album_id,
      |    order_json = excluded.order_json, job_json = excluded.job_json,
      |    worker_json = excluded.worker_json, deleted = excluded.deleted, biz = excluded.biz
      """.trimMargin(), 22, "msg") {
    // The 22 bindings follow MSG_COLUMNS order, which msgRow also reads, so a new msg column needs
    // changes to MSG_COLUMNS, here, in the DO UPDATE list and in msgRow together. ON CONFLICT(pid,
    // peer, public_uuid) needs a unique key on exactly those columns. A matching insert updates
    // the row in place instead of deleting and re-inserting it, unlike the INSERT OR REPLACE
    // upserts in this class.
    bindString(0, pid)
    bindString(1, peer)
    bindString(2, public_uuid)
    bindLong(3, ts)
    bindString(4, from_node)
    bindString(5, text)
    bindString(6, kind)
    bindString(7, sig)
    bindLong(8, alert)
    bindString(9, grp)
    bindString(10, mention)
    bindString(11, taxi)
    bindString(12, image_id)
    bindString(13, video_id)
    bindString(14, album_id)
    bindString(15, order_json)
    bindString(16, job_json)
    bindString(17, worker_json)
    bindLong(18, deleted)
    bindLong(19, biz)
    bindLong(20, local_ts)
    bindLong(21, sort_ts)
  }

  /**
   * Yields at most one row, since the upsertMsg conflict target makes the triple unique. A
   * soft-deleted message is returned too, with its deleted flag set.
   */
  fun messageById(
    pid: String,
    peer: String,
    public_uuid: String,
  ): Query<Msg> = BoundQuery(12, arrayOf("msg"), "messageById",
      "SELECT $MSG_COLUMNS FROM msg WHERE pid = ? AND peer = ? AND public_uuid = ?", 3, {
    bindString(0, pid)
    bindString(1, peer)
    bindString(2, public_uuid)
  }, ::msgRow)

  /**
   * The whole chat in CHAT_ORDER, soft-deleted rows included.
   */
  fun messagesFor(pid: String, peer: String): Query<Msg> = BoundQuery(13, arrayOf("msg"),
      "messagesFor", "SELECT $MSG_COLUMNS FROM msg WHERE pid = ? AND peer = ? $CHAT_ORDER", 2, {
    bindString(0, pid)
    bindString(1, peer)
  }, ::msgRow)

  /**
   * The newest [value_] messages sent before [sort_ts], newest first.
   */
  fun messagesForChatPage(
    pid: String,
    peer: String,
    sort_ts: Long,
    value_: Long,
  ): Query<Msg> = BoundQuery(14, arrayOf("msg"), "messagesForChatPage", """
      |SELECT $MSG_COLUMNS FROM msg WHERE pid = ? AND peer = ? AND sort_ts < ?
      |ORDER BY sort_ts DESC, ts DESC, public_uuid DESC LIMIT ?
      """.trimMargin(), 4, {
    // Keyset paging: pass the sort_ts of the oldest message already loaded. Because the test is a
    // strict <, rows with exactly that sort_ts are left out of the page. Example: with loaded
    // oldest 500 and value_ 3, stored sort_ts 510, 500, 499, 480, 470, 460 give 499, 480, 470.
    // That is the reverse of CHAT_ORDER.
    bindString(0, pid)
    bindString(1, peer)
    bindLong(2, sort_ts)
    bindLong(3, value_)
  }, ::msgRow)

  /**
   * Live messages since [ts], and older ones that carry a group, taxi, job, worker or order card.
   */
  fun wallMessagesFor(
    pid: String,
    peer: String,
    ts: Long,
  ): Query<Msg> = BoundQuery(15, arrayOf("msg"), "wallMessagesFor", """
      |SELECT $MSG_COLUMNS FROM msg WHERE pid = ? AND peer = ? AND deleted = 0 AND (ts >= ?
      |    OR grp IS NOT NULL OR taxi IS NOT NULL OR job_json IS NOT NULL
      |    OR worker_json IS NOT NULL OR order_json IS NOT NULL)
      |$CHAT_ORDER
      """.trimMargin(), 3, {
    // The parentheses make deleted = 0 apply to every branch of the OR. Example with ts 1000: a
    // live row at ts 1200 is in, a row at ts 900 with taxi set is in, a plain text row at ts 900
    // is out, and any row with deleted = 1 is out.
    bindString(0, pid)
    bindString(1, peer)
    bindLong(2, ts)
  }, ::msgRow)

  fun messagesSince(
    pid: String,
    peer: String,
    ts: Long,
  ): Query<Msg> = BoundQuery(16, arrayOf("msg"), "messagesSince",
      "SELECT $MSG_COLUMNS FROM msg WHERE pid = ? AND peer = ? AND ts > ? $CHAT_ORDER", 3, {
    // Strict >, so a row at exactly ts is not returned. It filters on the sender's ts, not
    // sort_ts, but still returns rows in CHAT_ORDER, and deleted rows are included.
    bindString(0, pid)
    bindString(1, peer)
    bindLong(2, ts)
  }, ::msgRow)

  fun messagesFromAuthor(
    pid: String,
    peer: String,
    from_node: String,
  ): Query<Msg> = BoundQuery(17, arrayOf("msg"), "messagesFromAuthor",
      "SELECT $MSG_COLUMNS FROM msg WHERE pid = ? AND peer = ? AND from_node = ? $CHAT_ORDER", 3, {
    // Same order and deleted handling as messagesFor, narrowed to one from_node.
    bindString(0, pid)
    bindString(1, peer)
    bindString(2, from_node)
  }, ::msgRow)

  fun msgIdTs(pid: String, peer: String): Query<MsgIdTs> = BoundQuery(18, arrayOf("msg"),
      "msgIdTs", "SELECT public_uuid, ts FROM msg WHERE pid = ? AND peer = ? $CHAT_ORDER", 2, {
    // Reads only public_uuid and ts, in CHAT_ORDER. Both columns are taken as non-null by the !!
    // in the mapper.
    bindString(0, pid)
    bindString(1, peer)
  }) { cursor ->
    MsgIdTs(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  fun messageIdsFromAuthor(
    pid: String,
    peer: String,
    from_node: String,
  ): Query<MessageIdsFromAuthor> = BoundQuery(19, arrayOf("msg"), "messageIdsFromAuthor",
      "SELECT public_uuid, ts FROM msg WHERE pid = ? AND peer = ? AND from_node = ? $CHAT_ORDER", 3,
      {
    bindString(0, pid)
    bindString(1, peer)
    bindString(2, from_node)
  }) { cursor ->
    MessageIdsFromAuthor(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  /**
   * Albums that arrived from others in any chat, with the flags of the album they name.
   */
  fun receivedAlbumRows(pid: String, from_node: String): Query<ReceivedAlbumRows> = BoundQuery(20,
      arrayOf("msg", "album"), "receivedAlbumRows", """
      |SELECT m.peer, m.public_uuid AS msg_id, m.ts, m.from_node, m.album_id, a.hide_after_seen,
      |    a.erotic
      |FROM msg m JOIN album a
      |    ON a.pid = m.pid AND a.owner = 'chat_' || substr(m.peer, 1, 16) AND a.id = m.album_id
      |WHERE m.pid = ? AND m.from_node != ? AND m.deleted = 0
      |ORDER BY m.ts DESC
      """.trimMargin(), 2, {
    // The album owner is built from the peer: 'chat_' plus the first 16 characters of peer, since
    // substr is 1-based. So for a 20-character peer only the first 16 count, and two peers that
    // share those 16 map to the same owner. Messages without an album_id never join, because NULL
    // equals nothing, which keeps the album_id read with !! non-null. The from_node filter drops
    // rows from the given node, and rows come newest first by the sender's ts.
    bindString(0, pid)
    bindString(1, from_node)
  }) { cursor ->
    ReceivedAlbumRows(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!,
        cursor.getString(3)!!, cursor.getString(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!)
  }

  /**
   * Per peer, the newest message that peer sent itself.
   */
  fun newestIncomingTs(pid: String): Query<NewestIncomingTs> = BoundQuery(21, arrayOf("msg"),
      "newestIncomingTs",
      "SELECT peer, MAX(ts) AS ts FROM msg WHERE pid = ? AND from_node = peer GROUP BY peer", 1, {
    // from_node = peer keeps only rows that the chat's own peer wrote, so rows from any other node
    // are skipped, while deleted rows still count. A peer with no such row gets no result row.
    bindString(0, pid)
  }) { cursor ->
    NewestIncomingTs(cursor.getString(0)!!, cursor.getLong(1))
  }

  fun newestMsgTs(pid: String): Query<NewestMsgTs> = BoundQuery(22, arrayOf("msg"), "newestMsgTs",
      "SELECT peer, MAX(ts) AS ts FROM msg WHERE pid = ? GROUP BY peer", 1, {
    // Unlike newestIncomingTs, this counts every row of the chat, from any node and deleted ones
    // too. Example: in chat P, a row from another node at ts 50 and P's own row at ts 40 give 50
    // here and 40 there.
    bindString(0, pid)
  }) { cursor ->
    NewestMsgTs(cursor.getString(0)!!, cursor.getLong(1))
  }

  fun allMsgIds(pid: String): Query<AllMsgIds> = BoundQuery(23, arrayOf("msg"), "allMsgIds",
      "SELECT peer, public_uuid FROM msg WHERE pid = ?", 1, {
    // Every (peer, public_uuid) pair of the profile, deleted ones included. There is no ORDER BY,
    // so SQLite picks the order.
    bindString(0, pid)
  }) { cursor ->
    AllMsgIds(cursor.getString(0)!!, cursor.getString(1)!!)
  }

  fun msgPeers(pid: String): Query<String> = BoundQuery(24, arrayOf("msg"), "msgPeers",
      "SELECT DISTINCT peer FROM msg WHERE pid = ?", 1, {
    // Lists any peer with at least one msg row, even when all of its rows are soft-deleted.
    bindString(0, pid)
  }) { cursor ->
    cursor.getString(0)!!
  }

  fun countMsgs(pid: String): Query<Long> = BoundQuery(25, arrayOf("msg"), "countMsgs",
      "SELECT count(*) FROM msg WHERE pid = ?", 1, {
    // count(*) always yields one row, 0 for a profile without messages, and it counts soft-deleted
    // rows.
    bindString(0, pid)
  }) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Marks the message deleted; the row stays, so sync still knows it.
   */
  fun deleteMsg(
    pid: String,
    peer: String,
    public_uuid: String,
  ): QueryResult<Long> = write(26,
      "UPDATE msg SET deleted = 1 WHERE pid = ? AND peer = ? AND public_uuid = ?", 3, "msg") {
    bindString(0, pid)
    bindString(1, peer)
    bindString(2, public_uuid)
  }

  fun undeleteMsg(
    pid: String,
    peer: String,
    public_uuid: String,
  ): QueryResult<Long> = write(27,
      "UPDATE msg SET deleted = 0 WHERE pid = ? AND peer = ? AND public_uuid = ?", 3, "msg") {
    // Reverses deleteMsg. Because deleteMsg keeps the row, every column other than deleted comes
    // back as it was.
    bindString(0, pid)
    bindString(1, peer)
    bindString(2, public_uuid)
  }

  fun softDeleteMsgsFor(pid: String, peer: String): QueryResult<Long> = write(28,
      "UPDATE msg SET deleted = 1 WHERE pid = ? AND peer = ?", 2, "msg") {
    // Flags a whole chat, as deleteMsg does for one message. The rows stay here, whereas
    // deleteMsgsFor removes them.
    bindString(0, pid)
    bindString(1, peer)
  }

  fun deleteMsgsFor(pid: String, peer: String): QueryResult<Long> = write(29,
      "DELETE FROM msg WHERE pid = ? AND peer = ?", 2, "msg") {
    // Once the rows are removed, they no longer show in allMsgIds or countMsgs. A later upsertMsg
    // of the same id then inserts a fresh row with its new local_ts and sort_ts instead of keeping
    // the old ones.
    bindString(0, pid)
    bindString(1, peer)
  }

  // ===== media, album, album_item ==========================================================

  fun upsertMedia(
    profileId: String,
    owner: String,
    id: String,
    kind: String,
    mime: String,
    erotic: Long,
    thumbs: Long,
  ): QueryResult<Long> = write(30, """
      |INSERT OR REPLACE INTO media(pid, owner, id, kind, mime, erotic, thumbs)
      |VALUES (?, ?, ?, ?, ?, ?, ?)
      """.trimMargin(), 7, "media") {
    // profileId is bound to the pid column. INSERT OR REPLACE swaps in a whole new row on a key
    // clash, so every listed column takes the new value.
    bindString(0, profileId)
    bindString(1, owner)
    bindString(2, id)
    bindString(3, kind)
    bindString(4, mime)
    bindLong(5, erotic)
    bindLong(6, thumbs)
  }

  fun mediaById(
    pid: String,
    owner: String,
    id: String,
  ): Query<Media> = BoundQuery(31, arrayOf("media"), "mediaById",
      "SELECT $MEDIA_COLUMNS FROM media WHERE pid = ? AND owner = ? AND id = ?", 3, {
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, id)
  }, ::mediaRow)

  /**
   * No ORDER BY, so the order of the media rows is not fixed.
   */
  fun mediaForOwner(pid: String, owner: String): Query<Media> = BoundQuery(32, arrayOf("media"),
      "mediaForOwner", "SELECT $MEDIA_COLUMNS FROM media WHERE pid = ? AND owner = ?", 2, {
    bindString(0, pid)
    bindString(1, owner)
  }, ::mediaRow)

  fun deleteMedia(
    pid: String,
    owner: String,
    id: String,
  ): QueryResult<Long> = write(33, "DELETE FROM media WHERE pid = ? AND owner = ? AND id = ?", 3,
      "media") {
    // Removes only the media row. album_item and profile_item rows that name this id through
    // media_id are not touched here.
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, id)
  }

  fun deleteMediaForOwner(pid: String, owner: String): QueryResult<Long> = write(34,
      "DELETE FROM media WHERE pid = ? AND owner = ?", 2, "media") {
    bindString(0, pid)
    bindString(1, owner)
  }

  fun upsertAlbum(
    pid: String,
    owner: String,
    id: String,
    name: String,
    hide_after_seen: Long,
    public_: Long,
    erotic: Long,
    ts: Long,
  ): QueryResult<Long> = write(35, """
      |INSERT OR REPLACE INTO album(pid, owner, id, name, hide_after_seen, public, erotic, ts)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
      """.trimMargin(), 8, "album") {
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, id)
    bindString(3, name)
    bindLong(4, hide_after_seen)
    bindLong(5, public_)
    bindLong(6, erotic)
    bindLong(7, ts)
  }

  fun albumsForOwner(pid: String, owner: String): Query<Album> = BoundQuery(36, arrayOf("album"),
      "albumsForOwner", """
      |SELECT pid, owner, id, name, hide_after_seen, public, erotic, ts FROM album
      |WHERE pid = ? AND owner = ?
      """.trimMargin(), 2, {
    // Reads the eight album columns by name with no ORDER BY, so album order is not fixed. ts is
    // returned but not used for sorting.
    bindString(0, pid)
    bindString(1, owner)
  }) { cursor ->
    Album(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getString(2)!!,
        cursor.getString(3)!!, cursor.getLong(4)!!, cursor.getLong(5)!!, cursor.getLong(6)!!,
        cursor.getLong(7)!!)
  }

  fun deleteAlbum(
    pid: String,
    owner: String,
    id: String,
  ): QueryResult<Long> = write(37, "DELETE FROM album WHERE pid = ? AND owner = ? AND id = ?", 3,
      "album") {
    // Leaves the album's album_item rows in place. clearAlbumItems with the same pid, owner and
    // album id removes them.
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, id)
  }

  /**
   * Removes the albums only. Their album_item rows stay until deleteAlbumItemsForOwner runs for
   * the same pid and owner, and the media rows stay until deleteMediaForOwner does.
   */
  fun deleteAlbumsForOwner(pid: String, owner: String): QueryResult<Long> = write(38,
      "DELETE FROM album WHERE pid = ? AND owner = ?", 2, "album") {
    bindString(0, pid)
    bindString(1, owner)
  }

  fun addAlbumItem(
    pid: String,
    owner: String,
    album_id: String,
    media_id: String,
    ord: Long,
  ): QueryResult<Long> = write(39, """
      |INSERT OR REPLACE INTO album_item(pid, owner, album_id, media_id, ord)
      |VALUES (?, ?, ?, ?, ?)
      """.trimMargin(), 5, "album_item") {
    // Rewriting an album's list means calling clearAlbumItems and then addAlbumItem once per
    // media. Without the clear, media dropped from the new list would remain. OR REPLACE means an
    // item that clashes on a unique key overwrites the stored one, for example to change its ord.
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, album_id)
    bindString(3, media_id)
    bindLong(4, ord)
  }

  fun albumItems(
    pid: String,
    owner: String,
    album_id: String,
  ): Query<AlbumItems> = BoundQuery(40, arrayOf("album_item"), "albumItems", """
      |SELECT media_id, ord FROM album_item WHERE pid = ? AND owner = ? AND album_id = ?
      |ORDER BY ord
      """.trimMargin(), 3, {
    // Sorted by ord alone, so items with equal ord come back in no fixed order.
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, album_id)
  }) { cursor ->
    AlbumItems(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  fun albumItemsForOwner(pid: String, owner: String): Query<AlbumItemsForOwner> = BoundQuery(41,
      arrayOf("album_item"), "albumItemsForOwner",
      "SELECT album_id, media_id, ord FROM album_item WHERE pid = ? AND owner = ? ORDER BY ord", 2,
      {
    // Returns the items of all albums of one owner, sorted by ord across albums. A caller that
    // groups them by album_id still gets each album's items in ord order.
    bindString(0, pid)
    bindString(1, owner)
  }) { cursor ->
    AlbumItemsForOwner(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!)
  }

  fun clearAlbumItems(
    pid: String,
    owner: String,
    album_id: String,
  ): QueryResult<Long> = write(42,
      "DELETE FROM album_item WHERE pid = ? AND owner = ? AND album_id = ?", 3, "album_item") {
    bindString(0, pid)
    bindString(1, owner)
    bindString(2, album_id)
  }

  fun deleteAlbumItemsForOwner(pid: String, owner: String): QueryResult<Long> = write(43,
      "DELETE FROM album_item WHERE pid = ? AND owner = ?", 2, "album_item") {
    bindString(0, pid)
    bindString(1, owner)
  }

  // ===== profile, profile_item, profile_heart, profile_link ================================

  /**
   * Writes every column but demo and deleted; an existing row keeps those two.
   */
  fun upsertProfile(
    pid: String,
    node: String,
    display_name: String,
    bio: String,
    age: Long?,
    height_cm: Long?,
    weight_kg: Long?,
    prefs: String?,
    looking_for: String?,
    vip: Long,
    plat: String?,
    form: String?,
    web3: Long,
    hearts: Long,
    tip_open: Long,
    socials: String?,
    lang: String?,
    stars: Long?,
    hearts_given_known: Long,
    active_id: String?,
    active_since: Long,
    pub_key: String?,
    node_sig: String?,
    role_cert: String?,
    business: String?,
  ): QueryResult<Long> = write(44, """
      |INSERT INTO profile(pid, node, display_name, bio, age, height_cm, weight_kg, prefs,
      |    looking_for, vip, plat, form, web3, hearts, tip_open, socials, lang, stars,
      |    hearts_given_known, active_id, active_since, pub_key, node_sig, role_cert, business)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
      |ON CONFLICT(pid, node) DO UPDATE SET
      |    display_name = excluded.display_name, bio = excluded.bio, age = excluded.age,
      |    height_cm = excluded.height_cm, weight_kg = excluded.weight_kg, prefs = excluded.prefs,
      |    looking_for = excluded.looking_for, vip = excluded.vip, plat = excluded.plat,
      |    form = excluded.form, web3 = excluded.web3, hearts = excluded.hearts,
      |    tip_open = excluded.tip_open, socials = excluded.socials, lang = excluded.lang,
      |    stars = excluded.stars, hearts_given_known = excluded.hearts_given_known,
      |    active_id = excluded.active_id, active_since = excluded.active_since,
      |    pub_key = excluded.pub_key, node_sig = excluded.node_sig,
      |    role_cert = excluded.role_cert, business = excluded.business
      """.trimMargin(), 25, "profile") {
    // The 25 bindings follow the INSERT column order. Nullable arguments bind SQL NULL when they
    // are null. On a clash with (pid, node), DO UPDATE copies every listed column except pid and
    // node; a brand-new row gets the column defaults for demo and deleted.
    bindString(0, pid)
    bindString(1, node)
    bindString(2, display_name)
    bindString(3, bio)
    bindLong(4, age)
    bindLong(5, height_cm)
    bindLong(6, weight_kg)
    bindString(7, prefs)
    bindString(8, looking_for)
    bindLong(9, vip)
    bindString(10, plat)
    bindString(11, form)
    bindLong(12, web3)
    bindLong(13, hearts)
    bindLong(14, tip_open)
    bindString(15, socials)
    bindString(16, lang)
    bindLong(17, stars)
    bindLong(18, hearts_given_known)
    bindString(19, active_id)
    bindLong(20, active_since)
    bindString(21, pub_key)
    bindString(22, node_sig)
    bindString(23, role_cert)
    bindString(24, business)
  }

  fun profileFor(pid_: String, node_: String): Query<Profile> = BoundQuery(45, arrayOf("profile"),
      "profileFor", """
      |SELECT pid, node, display_name, bio, age, height_cm, weight_kg, prefs, looking_for, vip,
      |    plat, form, web3, hearts, tip_open, demo, socials, lang, stars, hearts_given_known,
      |    active_id, active_since, pub_key, node_sig, role_cert, business, deleted
      |FROM profile WHERE pid = ? AND node = ?
      """.trimMargin(), 2, {
    // Names all 27 columns so that demo sits at index 15 wherever it lies in the file.
    // ProfileForMapper is called with the values in this order, deleted last. Deleted profiles are
    // returned as well.
    bindString(0, pid_)
    bindString(1, node_)
  }) { cursor ->
    ProfileForMapper(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getString(2)!!,
        cursor.getString(3)!!, cursor.getLong(4), cursor.getLong(5), cursor.getLong(6),
        cursor.getString(7), cursor.getString(8), cursor.getLong(9)!!, cursor.getString(10),
        cursor.getString(11), cursor.getLong(12)!!, cursor.getLong(13)!!, cursor.getLong(14)!!,
        cursor.getLong(15)!!, cursor.getString(16), cursor.getString(17), cursor.getLong(18),
        cursor.getLong(19)!!, cursor.getString(20), cursor.getLong(21)!!, cursor.getString(22),
        cursor.getString(23), cursor.getString(24), cursor.getString(25), cursor.getLong(26)!!)
  }

  fun profileNodes(pid: String): Query<String> = BoundQuery(46, arrayOf("profile"),
      "profileNodes", "SELECT node FROM profile WHERE pid = ?", 1, {
    // Returns every node with a profile row under pid, including nodes flagged by deleteProfile.
    bindString(0, pid)
  }) { cursor ->
    cursor.getString(0)!!
  }

  fun deleteProfile(pid: String, node: String): QueryResult<Long> = write(47,
      "UPDATE profile SET deleted = 1 WHERE pid = ? AND node = ?", 2, "profile") {
    // Sets a flag only: the profile row and its item, heart and link rows remain, and
    // undeleteProfile clears the flag. A later upsertProfile keeps deleted as it is, so it does
    // not undo this.
    bindString(0, pid)
    bindString(1, node)
  }

  fun undeleteProfile(pid: String, node: String): QueryResult<Long> = write(48,
      "UPDATE profile SET deleted = 0 WHERE pid = ? AND node = ?", 2, "profile") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun clearProfileItems(pid: String, node: String): QueryResult<Long> = write(49,
      "DELETE FROM profile_item WHERE pid = ? AND node = ?", 2, "profile_item") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun addProfileItem(
    pid: String,
    node: String,
    media_id: String,
    ord: Long,
  ): QueryResult<Long> = write(50,
      "INSERT OR REPLACE INTO profile_item(pid, node, media_id, ord) VALUES (?, ?, ?, ?)", 4,
      "profile_item") {
    // Uses the same clear-then-add rewrite as album items: call clearProfileItems first, then
    // addProfileItem once per media with its ord. profileItems returns them sorted by ord.
    bindString(0, pid)
    bindString(1, node)
    bindString(2, media_id)
    bindLong(3, ord)
  }

  fun profileItems(pid: String, node: String): Query<ProfileItems> = BoundQuery(51,
      arrayOf("profile_item"), "profileItems",
      "SELECT media_id, ord FROM profile_item WHERE pid = ? AND node = ? ORDER BY ord", 2, {
    bindString(0, pid)
    bindString(1, node)
  }) { cursor ->
    ProfileItems(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  fun clearProfileHearts(pid: String, node: String): QueryResult<Long> = write(52,
      "DELETE FROM profile_heart WHERE pid = ? AND node = ?", 2, "profile_heart") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun addProfileHeart(
    pid: String,
    node: String,
    target: String,
    ord: Long,
  ): QueryResult<Long> = write(53,
      "INSERT OR REPLACE INTO profile_heart(pid, node, target, ord) VALUES (?, ?, ?, ?)", 4,
      "profile_heart") {
    // Hearts and links below use the same clear-then-add rewrite. profileHearts and profileLinks
    // return only the target or linked value, ordered by ord.
    bindString(0, pid)
    bindString(1, node)
    bindString(2, target)
    bindLong(3, ord)
  }

  fun profileHearts(pid: String, node: String): Query<String> = BoundQuery(54,
      arrayOf("profile_heart"), "profileHearts",
      "SELECT target FROM profile_heart WHERE pid = ? AND node = ? ORDER BY ord", 2, {
    bindString(0, pid)
    bindString(1, node)
  }) { cursor ->
    cursor.getString(0)!!
  }

  fun clearProfileLinks(pid: String, node: String): QueryResult<Long> = write(55,
      "DELETE FROM profile_link WHERE pid = ? AND node = ?", 2, "profile_link") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun addProfileLink(
    pid: String,
    node: String,
    linked: String,
    ord: Long,
  ): QueryResult<Long> = write(56,
      "INSERT OR REPLACE INTO profile_link(pid, node, linked, ord) VALUES (?, ?, ?, ?)", 4,
      "profile_link") {
    bindString(0, pid)
    bindString(1, node)
    bindString(2, linked)
    bindLong(3, ord)
  }

  fun profileLinks(pid: String, node: String): Query<String> = BoundQuery(57,
      arrayOf("profile_link"), "profileLinks",
      "SELECT linked FROM profile_link WHERE pid = ? AND node = ? ORDER BY ord", 2, {
    bindString(0, pid)
    bindString(1, node)
  }) { cursor ->
    cursor.getString(0)!!
  }

  // ===== kv, fav, ban, convo ===============================================================

  fun putKv(
    pid: String,
    k: String,
    v: String,
  ): QueryResult<Long> = write(58, "INSERT OR REPLACE INTO kv(pid, k, v) VALUES (?, ?, ?)", 3,
      "kv") {
    // OR REPLACE overwrites the value of an existing key, so the last put wins.
    bindString(0, pid)
    bindString(1, k)
    bindString(2, v)
  }

  /**
   * Yields no row for a key that was never put, so the caller gets an empty result rather than a
   * null value.
   */
  fun getKv(pid: String, k: String): Query<String> = BoundQuery(59, arrayOf("kv"), "getKv",
      "SELECT v FROM kv WHERE pid = ? AND k = ?", 2, {
    bindString(0, pid)
    bindString(1, k)
  }) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Sorted by k as SQLite compares text, which is byte-wise under its default collation.
   */
  fun allKv(pid: String): Query<AllKv> = BoundQuery(60, arrayOf("kv"), "allKv",
      "SELECT k, v FROM kv WHERE pid = ? ORDER BY k", 1, {
    bindString(0, pid)
  }) { cursor ->
    AllKv(cursor.getString(0)!!, cursor.getString(1)!!)
  }

  /**
   * OR IGNORE turns a constraint conflict, such as a repeat of an existing (pid, node) pair, into
   * a no-op. removeFav of an absent pair likewise changes nothing. addBan and addConvo behave the
   * same way.
   */
  fun addFav(pid: String, node: String): QueryResult<Long> = write(61,
      "INSERT OR IGNORE INTO fav(pid, node) VALUES (?, ?)", 2, "fav") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun removeFav(pid: String, node: String): QueryResult<Long> = write(62,
      "DELETE FROM fav WHERE pid = ? AND node = ?", 2, "fav") {
    bindString(0, pid)
    bindString(1, node)
  }

  /**
   * No ORDER BY, so node order is not fixed; bans and convos behave the same way.
   */
  fun favs(pid: String): Query<String> = BoundQuery(63, arrayOf("fav"), "favs",
      "SELECT node FROM fav WHERE pid = ?", 1, {
    bindString(0, pid)
  }) { cursor ->
    cursor.getString(0)!!
  }

  fun addBan(pid: String, node: String): QueryResult<Long> = write(64,
      "INSERT OR IGNORE INTO ban(pid, node) VALUES (?, ?)", 2, "ban") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun removeBan(pid: String, node: String): QueryResult<Long> = write(65,
      "DELETE FROM ban WHERE pid = ? AND node = ?", 2, "ban") {
    bindString(0, pid)
    bindString(1, node)
  }

  fun bans(pid: String): Query<String> = BoundQuery(66, arrayOf("ban"), "bans",
      "SELECT node FROM ban WHERE pid = ?", 1, {
    bindString(0, pid)
  }) { cursor ->
    cursor.getString(0)!!
  }

  fun addConvo(pid: String, peer: String): QueryResult<Long> = write(67,
      "INSERT OR IGNORE INTO convo(pid, peer) VALUES (?, ?)", 2, "convo") {
    bindString(0, pid)
    bindString(1, peer)
  }

  fun removeConvo(pid: String, peer: String): QueryResult<Long> = write(68,
      "DELETE FROM convo WHERE pid = ? AND peer = ?", 2, "convo") {
    bindString(0, pid)
    bindString(1, peer)
  }

  fun convos(pid: String): Query<String> = BoundQuery(69, arrayOf("convo"), "convos",
      "SELECT peer FROM convo WHERE pid = ?", 1, {
    bindString(0, pid)
  }) { cursor ->
    cursor.getString(0)!!
  }

  // ===== timeline_cache ====================================================================

  fun upsertTimelinePost(
    pid: String,
    author: String,
    public_uuid: String,
    ts: Long,
    private_: Long,
    json: String,
  ): QueryResult<Long> = write(70, """
      |INSERT OR REPLACE INTO timeline_cache(pid, author, public_uuid, ts, private, json)
      |VALUES (?, ?, ?, ?, ?, ?)
      """.trimMargin(), 6, "timeline_cache") {
    // private_ goes to the private column and splits each author's cache into two lists, which
    // cachedTimeline and cachedTimelineIds read separately. Replacing a post with the same key
    // swaps in the whole row, json included.
    bindString(0, pid)
    bindString(1, author)
    bindString(2, public_uuid)
    bindLong(3, ts)
    bindLong(4, private_)
    bindString(5, json)
  }

  /**
   * The newest [value_] cached posts of one author, newest first.
   */
  fun cachedTimeline(
    pid: String,
    author: String,
    private_: Long,
    value_: Long,
  ): Query<Timeline_cache> = BoundQuery(71, arrayOf("timeline_cache"), "cachedTimeline", """
      |SELECT pid, author, public_uuid, ts, private, json FROM timeline_cache
      |WHERE pid = ? AND author = ? AND private = ? ORDER BY ts DESC LIMIT ?
      """.trimMargin(), 4, {
    // Example: value_ 2 with cached ts 30, 20 and 10 for that author and private value gives 30,
    // 20. Rows with equal ts have no tiebreak.
    bindString(0, pid)
    bindString(1, author)
    bindLong(2, private_)
    bindLong(3, value_)
  }) { cursor ->
    Timeline_cache(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getString(2)!!,
        cursor.getLong(3)!!, cursor.getLong(4)!!, cursor.getString(5)!!)
  }

  fun cachedTimelineIds(
    pid: String,
    author: String,
    private_: Long,
  ): Query<CachedTimelineIds> = BoundQuery(72, arrayOf("timeline_cache"), "cachedTimelineIds", """
      |SELECT public_uuid, ts FROM timeline_cache WHERE pid = ? AND author = ? AND private = ?
      |ORDER BY ts DESC
      """.trimMargin(), 3, {
    // Returns every id of the same list with no LIMIT, newest first, and without the json.
    bindString(0, pid)
    bindString(1, author)
    bindLong(2, private_)
  }) { cursor ->
    CachedTimelineIds(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  fun deleteCachedPost(
    pid: String,
    author: String,
    public_uuid: String,
  ): QueryResult<Long> = write(73,
      "DELETE FROM timeline_cache WHERE pid = ? AND author = ? AND public_uuid = ?", 3,
      "timeline_cache") {
    bindString(0, pid)
    bindString(1, author)
    bindString(2, public_uuid)
  }

  /**
   * Drops both the private and the non-private posts of the author.
   */
  fun deleteCachedAuthor(pid: String, author: String): QueryResult<Long> = write(74,
      "DELETE FROM timeline_cache WHERE pid = ? AND author = ?", 2, "timeline_cache") {
    bindString(0, pid)
    bindString(1, author)
  }

  fun countTimelineCache(pid: String): Query<Long> = BoundQuery(75, arrayOf("timeline_cache"),
      "countTimelineCache", "SELECT count(*) FROM timeline_cache WHERE pid = ?", 1, {
    // Counts across every author and both private values of the profile.
    bindString(0, pid)
  }) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The [value_] oldest cached posts over all authors, oldest first.
   */
  fun cachedTimelineOldest(pid: String, value_: Long): Query<CachedTimelineOldest> = BoundQuery(76,
      arrayOf("timeline_cache"), "cachedTimelineOldest",
      "SELECT author, public_uuid FROM timeline_cache WHERE pid = ? ORDER BY ts LIMIT ?", 2, {
    // Covers all authors and both private values. Each row gives the author and public_uuid that
    // deleteCachedPost takes. For example, with countTimelineCache at 120 and a cap of 100, value_
    // 20 returns the 20 rows to remove.
    bindString(0, pid)
    bindLong(1, value_)
  }) { cursor ->
    CachedTimelineOldest(cursor.getString(0)!!, cursor.getString(1)!!)
  }

  // ===== peer ==============================================================================

  fun upsertPeer(
    profileId: String,
    nodeId: String,
    ts: Long,
    geohash: String?,
    json: String,
  ): QueryResult<Long> = write(77,
      "INSERT OR REPLACE INTO peer(pid, node, ts, geohash, json) VALUES (?, ?, ?, ?, ?)", 5,
      "peer") {
    // profileId and nodeId are bound to the pid and node columns. A replace swaps in the whole
    // row, so ts, geohash and json all come from this call.
    bindString(0, profileId)
    bindString(1, nodeId)
    bindLong(2, ts)
    bindString(3, geohash)
    bindString(4, json)
  }

  fun peerById(pid: String, node: String): Query<Peer> = BoundQuery(78, arrayOf("peer"),
      "peerById", "SELECT $PEER_COLUMNS FROM peer WHERE pid = ? AND node = ?", 2, {
    bindString(0, pid)
    bindString(1, node)
  }, ::peerRow)

  /**
   * Newest ts first.
   */
  fun allPeers(pid: String): Query<Peer> = BoundQuery(79, arrayOf("peer"), "allPeers",
      "SELECT $PEER_COLUMNS FROM peer WHERE pid = ? ORDER BY ts DESC", 1, {
    bindString(0, pid)
  }, ::peerRow)

  /**
   * No ORDER BY; returns just node and ts for each peer of the profile.
   */
  fun peerIdTs(pid: String): Query<PeerIdTs> = BoundQuery(80, arrayOf("peer"), "peerIdTs",
      "SELECT node, ts FROM peer WHERE pid = ?", 1, {
    bindString(0, pid)
  }) { cursor ->
    PeerIdTs(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  fun deletePeer(pid: String, node: String): QueryResult<Long> = write(81,
      "DELETE FROM peer WHERE pid = ? AND node = ?", 2, "peer") {
    bindString(0, pid)
    bindString(1, node)
  }

  /**
   * Strict <, so a peer whose ts equals the cutoff stays. Example: cutoff 1000 removes ts 999 and
   * keeps 1000 and 1001.
   */
  fun deletePeersOlderThan(pid: String, ts: Long): QueryResult<Long> = write(82,
      "DELETE FROM peer WHERE pid = ? AND ts < ?", 2, "peer") {
    bindString(0, pid)
    bindLong(1, ts)
  }

  // ===== event =============================================================================

  fun insertEvent(
    pid: String,
    dir: Long,
    priority: Long,
    type: String,
    peer: String?,
    kind: String,
    payload: String?,
    ts: Long,
    state: Long,
    gid: String?,
    origin: String?,
  ): QueryResult<Long> = write(83, """
      |INSERT INTO event(pid, dir, priority, type, peer, kind, payload, ts, state, gid, origin)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
      """.trimMargin(), 11, "event") {
    // id, attempts, result and processed_ts are not given, so the table supplies them. state comes
    // from the caller: pendingEvents picks up 0, and markEventDone and markEventFailed set 1 and
    // 2.
    bindString(0, pid)
    bindLong(1, dir)
    bindLong(2, priority)
    bindString(3, type)
    bindString(4, peer)
    bindString(5, kind)
    bindString(6, payload)
    bindLong(7, ts)
    bindLong(8, state)
    bindString(9, gid)
    // To learn this row's id, call lastEventId afterwards. Its sqlite_sequence counter is kept per
    // table, not per pid, so it reports the highest id handed out over all profiles. It does not
    // drop when events are deleted, and it yields no row before the first event insert.
    bindString(10, origin)
  }

  /**
   * The id the last event insert was given. The file driver opens a connection per statement
   * outside a transaction, so this reads the AUTOINCREMENT counter rather than last_insert_rowid(),
   * which a fresh connection reports as 0.
   */
  fun lastEventId(): Query<Long> = Query(84, arrayOf("event"), driver, "Evritro.sq", "lastEventId",
      "SELECT seq FROM sqlite_sequence WHERE name = 'event'") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns each event of the profile with this gid, in no fixed order.
   */
  fun eventByGid(pid: String, gid: String): Query<Event> = BoundQuery(85, arrayOf("event"),
      "eventByGid", "SELECT $EVENT_COLUMNS FROM event WHERE pid = ? AND gid = ?", 2, {
    bindString(0, pid)
    bindString(1, gid)
  }, ::eventRow)

  /**
   * Rows without a gid are skipped, so every mapped gid is non-null.
   */
  fun eventGidTs(pid: String): Query<EventGidTs> = BoundQuery(86, arrayOf("event"), "eventGidTs",
      "SELECT gid, ts FROM event WHERE pid = ? AND gid IS NOT NULL", 1, {
    bindString(0, pid)
  }) { cursor ->
    EventGidTs(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  /**
   * Pending events of one direction, the most urgent priority first and in arrival order within it.
   */
  fun pendingEvents(
    pid: String,
    dir: Long,
    value_: Long,
  ): Query<Event> = BoundQuery(87, arrayOf("event"), "pendingEvents", """
      |SELECT $EVENT_COLUMNS FROM event WHERE pid = ? AND dir = ? AND state = 0
      |ORDER BY priority, id LIMIT ?
      """.trimMargin(), 3, {
    // Lower priority numbers come first, and id, which grows with each insert, orders events of
    // equal priority. Example: (priority 2, id 5), (0, 9) and (0, 7) come out as 7, 9, 5. value_
    // caps the batch size.
    bindString(0, pid)
    bindLong(1, dir)
    bindLong(2, value_)
  }, ::eventRow)

  fun eventsByKindPayloadPrefix(
    pid: String,
    kind: String,
    payload: String,
  ): Query<Event> = BoundQuery(88, arrayOf("event"), "eventsByKindPayloadPrefix",
      "SELECT $EVENT_COLUMNS FROM event WHERE pid = ? AND kind = ? AND payload LIKE ? ORDER BY id",
      3, {
    // The payload pattern is bound as given. A prefix match needs the caller to append %, any % or
    // _ inside it acts as a wildcard, and SQLite's LIKE ignores case for ASCII letters by default.
    // Results come in id order, oldest insert first.
    bindString(0, pid)
    bindString(1, kind)
    bindString(2, payload)
  }, ::eventRow)

  fun markEventDone(
    result: String?,
    processed_ts: Long,
    pid: String,
    id: Long,
  ): QueryResult<Long> = write(89,
      "UPDATE event SET state = 1, result = ?, processed_ts = ? WHERE pid = ? AND id = ?", 4,
      "event") {
    // Sets state 1 and processed_ts. The event then leaves pendingEvents and joins the rows that
    // countProcessedEvents and processedEventsOldest see.
    bindString(0, result)
    bindLong(1, processed_ts)
    bindString(2, pid)
    bindLong(3, id)
  }

  fun markEventFailed(
    result: String?,
    processed_ts: Long,
    pid: String,
    id: Long,
  ): QueryResult<Long> = write(90,
      "UPDATE event SET state = 2, result = ?, processed_ts = ? WHERE pid = ? AND id = ?", 4,
      "event") {
    // State 2 marks failure. Like markEventDone it sets processed_ts, so failed events are pruned
    // by the same processed-event statements.
    bindString(0, result)
    bindLong(1, processed_ts)
    bindString(2, pid)
    bindLong(3, id)
  }

  fun bumpEventAttempts(pid: String, id: Long): QueryResult<Long> = write(91,
      "UPDATE event SET attempts = attempts + 1 WHERE pid = ? AND id = ?", 2, "event") {
    // Only counts the attempt: state stays 0, so the event remains pending until markEventDone or
    // markEventFailed runs.
    bindString(0, pid)
    bindLong(1, id)
  }

  fun countProcessedEvents(pid: String): Query<Long> = BoundQuery(92, arrayOf("event"),
      "countProcessedEvents",
      "SELECT count(*) FROM event WHERE pid = ? AND processed_ts IS NOT NULL", 1, {
    bindString(0, pid)
  }) { cursor ->
    cursor.getLong(0)!!
  }

  fun processedEventsOldest(pid: String, value_: Long): Query<Long> = BoundQuery(93,
      arrayOf("event"), "processedEventsOldest", """
      |SELECT id FROM event WHERE pid = ? AND processed_ts IS NOT NULL
      |ORDER BY processed_ts, id LIMIT ?
      """.trimMargin(), 2, {
    // Oldest processed_ts first, with id breaking ties. Pending events have a NULL processed_ts
    // and never show up. Each id returned can be passed to deleteEvent.
    bindString(0, pid)
    bindLong(1, value_)
  }) { cursor ->
    cursor.getLong(0)!!
  }

  fun deleteEvent(pid: String, id: Long): QueryResult<Long> = write(94,
      "DELETE FROM event WHERE pid = ? AND id = ?", 2, "event") {
    bindString(0, pid)
    bindLong(1, id)
  }

  /**
   * Events older than [ts] whose origin is not [origin]; events without an origin count as foreign.
   */
  fun deleteExpiredForeignEvents(
    pid: String,
    ts: Long,
    origin: String,
  ): QueryResult<Long> = write(95,
      "DELETE FROM event WHERE pid = ? AND ts < ? AND origin IS NOT ?", 3, "event") {
    // IS NOT compares NULL as a value. With origin 'A', a NULL origin counts as different and its
    // row goes, where != would give NULL and keep the row. Example with ts 1000: ts 900 with
    // origin 'B' goes, ts 900 with origin 'A' stays, and ts 1000 stays because of the strict <.
    bindString(0, pid)
    bindLong(1, ts)
    bindString(2, origin)
  }

  /**
   * A presence event (of either type) goes when a newer one of either type stands for the same
   * peer and direction.
   */
  fun deleteSupersededPresence(
    pid: String,
    type: String,
    type_: String,
  ): QueryResult<Long> = write(96, """
      |DELETE FROM event WHERE pid = ?1 AND type IN (?2, ?3) AND EXISTS (
      |    SELECT 1 FROM event newer WHERE newer.pid = event.pid AND newer.type IN (?2, ?3)
      |        AND newer.dir = event.dir AND newer.peer IS event.peer
      |        AND (newer.ts > event.ts OR (newer.ts = event.ts AND newer.id > event.id)))
      """.trimMargin(), 3, "event") {
    // ?1, ?2 and ?3 are numbered so one bound value fills every place it appears, which is why
    // parameters is 3 and bindings 0 to 2 fill ?1 to ?3. IS on peer also matches two NULL peers.
    // For each peer and direction, the newest event by ts and then id has nothing newer and stays;
    // every older one goes. Example: ts 10 id 4 and ts 10 id 6 for the same peer and dir leave
    // only id 6.
    bindString(0, pid)
    bindString(1, type)
    bindString(2, type_)
  }

  // ===== content ===========================================================================

  fun upsertContent(
    pid: String,
    col: String,
    key: String,
    peer: String?,
    data_: String?,
    complete: Long,
    updated_ts: Long,
  ): QueryResult<Long> = write(97, """
      |INSERT OR REPLACE INTO content(pid, col, key, peer, data, complete, updated_ts)
      |VALUES (?, ?, ?, ?, ?, ?, ?)
      """.trimMargin(), 7, "content") {
    // data_ goes to the data column, and incompleteContent looks for complete = 0. A replace swaps
    // in the whole row, updated_ts included.
    bindString(0, pid)
    bindString(1, col)
    bindString(2, key)
    bindString(3, peer)
    bindString(4, data_)
    bindLong(5, complete)
    bindLong(6, updated_ts)
  }

  fun contentByKey(
    pid: String,
    col: String,
    key: String,
  ): Query<Content> = BoundQuery(98, arrayOf("content"), "contentByKey",
      "SELECT $CONTENT_COLUMNS FROM content WHERE pid = ? AND col = ? AND key = ?", 3, {
    bindString(0, pid)
    bindString(1, col)
    bindString(2, key)
  }, ::contentRow)

  fun contentFor(pid: String, col: String): Query<Content> = BoundQuery(99, arrayOf("content"),
      "contentFor", "SELECT $CONTENT_COLUMNS FROM content WHERE pid = ? AND col = ?", 2, {
    // Returns all keys of one col for the profile, in no fixed order.
    bindString(0, pid)
    bindString(1, col)
  }, ::contentRow)

  fun incompleteContent(pid: String): Query<Content> = BoundQuery(100, arrayOf("content"),
      "incompleteContent", "SELECT $CONTENT_COLUMNS FROM content WHERE pid = ? AND complete = 0", 1,
      {
    // Covers every col of the profile; a row appears here while upsertContent last stored it with
    // complete = 0.
    bindString(0, pid)
  }, ::contentRow)

  fun deleteContent(
    pid: String,
    col: String,
    key: String,
  ): QueryResult<Long> = write(101, "DELETE FROM content WHERE pid = ? AND col = ? AND key = ?", 3,
      "content") {
    bindString(0, pid)
    bindString(1, col)
    bindString(2, key)
  }

  // ===== msg_legacy_json, profile_legacy_json ==============================================

  fun countLegacyMsgs(): Query<Long> = Query(102, arrayOf("msg_legacy_json"), driver, "Evritro.sq",
      "countLegacyMsgs", "SELECT count(*) FROM msg_legacy_json") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The legacy reads take no parameters and no pid, so they use SQLDelight's Query factory instead
   * of BoundQuery, and the counts span the whole table.
   */
  fun countLegacyProfiles(): Query<Long> = Query(103, arrayOf("profile_legacy_json"), driver,
      "Evritro.sq", "countLegacyProfiles", "SELECT count(*) FROM profile_legacy_json") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Oldest ts first across all peers; each row's json is handed over as stored. legacyProfiles
   * below has no ORDER BY.
   */
  fun legacyMsgs(): Query<Msg_legacy_json> = Query(104, arrayOf("msg_legacy_json"), driver,
      "Evritro.sq", "legacyMsgs", "SELECT peer, id, ts, json FROM msg_legacy_json ORDER BY ts") {
      cursor ->
    Msg_legacy_json(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!,
        cursor.getString(3)!!)
  }

  fun legacyProfiles(): Query<Profile_legacy_json> = Query(105, arrayOf("profile_legacy_json"),
      driver, "Evritro.sq", "legacyProfiles", "SELECT node, json FROM profile_legacy_json") {
      cursor ->
    Profile_legacy_json(cursor.getString(0)!!, cursor.getString(1)!!)
  }

  // ===== tab_pref, resource_usage, resource_usage_kind =====================================

  fun tabPrefs(): Query<Tab_pref> = Query(106, arrayOf("tab_pref"), driver, "Evritro.sq",
      "tabPrefs", "SELECT name, hidden, ord FROM tab_pref ORDER BY ord, name") { cursor ->
    Tab_pref(cursor.getString(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!)
  }

  /**
   * tab_pref has no pid column in these statements, so tab order and hiding apply across profiles.
   * tabPrefs sorts by ord, then by name.
   */
  fun upsertTabPref(
    name: String,
    hidden: Long,
    ord: Long,
  ): QueryResult<Long> = write(107,
      "INSERT OR REPLACE INTO tab_pref(name, hidden, ord) VALUES (?, ?, ?)", 3, "tab_pref") {
    bindString(0, name)
    bindLong(1, hidden)
    bindLong(2, ord)
  }

  /**
   * Writes one row for a pid and date; cpu_min, cpu_max, battery_min and battery_max are nullable.
   * A replace writes every column again with the values given, and nothing is added to the stored
   * totals.
   */
  fun upsertUsageDay(
    pid: String,
    date: String,
    cpu_min: Double?,
    cpu_max: Double?,
    cpu_sum: Double,
    cpu_samples: Long,
    battery_min: Long?,
    battery_max: Long?,
    battery_drained: Long,
    rx_bytes: Long,
    tx_bytes: Long,
    foreground_ms: Long,
    background_ms: Long,
    notified_threshold_mb: Long,
  ): QueryResult<Long> = write(108, """
      |INSERT OR REPLACE INTO resource_usage(pid, $USAGE_DAY_COLUMNS)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
      """.trimMargin(), 14, "resource_usage") {
    bindString(0, pid)
    bindString(1, date)
    bindDouble(2, cpu_min)
    bindDouble(3, cpu_max)
    bindDouble(4, cpu_sum)
    bindLong(5, cpu_samples)
    bindLong(6, battery_min)
    bindLong(7, battery_max)
    bindLong(8, battery_drained)
    bindLong(9, rx_bytes)
    bindLong(10, tx_bytes)
    bindLong(11, foreground_ms)
    bindLong(12, background_ms)
    bindLong(13, notified_threshold_mb)
  }

  fun upsertUsageKind(
    pid: String,
    date: String,
    kind: String,
    bytes: Long,
  ): QueryResult<Long> = write(109,
      "INSERT OR REPLACE INTO resource_usage_kind(pid, date, kind, bytes) VALUES (?, ?, ?, ?)", 4,
      "resource_usage_kind") {
    // Stores bytes per kind for one day. A replace overwrites the stored bytes rather than adding
    // to them.
    bindString(0, pid)
    bindString(1, date)
    bindString(2, kind)
    bindLong(3, bytes)
  }

  /**
   * The newest [value_] days, newest first.
   */
  fun usageDays(pid: String, value_: Long): Query<UsageDays> = BoundQuery(110,
      arrayOf("resource_usage"), "usageDays",
      "SELECT $USAGE_DAY_COLUMNS FROM resource_usage WHERE pid = ? ORDER BY date DESC LIMIT ?", 2, {
    // Selects USAGE_DAY_COLUMNS without pid, so the mapper's index 0 is date. Indexes 1, 2, 5 and
    // 6 are read without !! because they may be NULL. Sorting date as text gives newest first only
    // when every date string has the same fixed-width, year-first layout.
    bindString(0, pid)
    bindLong(1, value_)
  }) { cursor ->
    UsageDays(cursor.getString(0)!!, cursor.getDouble(1), cursor.getDouble(2),
        cursor.getDouble(3)!!, cursor.getLong(4)!!, cursor.getLong(5), cursor.getLong(6),
        cursor.getLong(7)!!, cursor.getLong(8)!!, cursor.getLong(9)!!, cursor.getLong(10)!!,
        cursor.getLong(11)!!, cursor.getLong(12)!!)
  }

  fun usageKinds(pid: String, date: String): Query<UsageKinds> = BoundQuery(111,
      arrayOf("resource_usage_kind"), "usageKinds",
      "SELECT date, kind, bytes FROM resource_usage_kind WHERE pid = ? AND date = ?", 2, {
    bindString(0, pid)
    bindString(1, date)
  }) { cursor ->
    UsageKinds(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!)
  }

  /**
   * date < ? compares text, so the cutoff follows calendar order only under a shared fixed-width,
   * year-first layout. The kind rows of the same days go through pruneUsageKinds; this statement
   * does not touch them.
   */
  fun pruneUsageDays(pid: String, date: String): QueryResult<Long> = write(112,
      "DELETE FROM resource_usage WHERE pid = ? AND date < ?", 2, "resource_usage") {
    bindString(0, pid)
    bindString(1, date)
  }

  fun pruneUsageKinds(pid: String, date: String): QueryResult<Long> = write(113,
      "DELETE FROM resource_usage_kind WHERE pid = ? AND date < ?", 2, "resource_usage_kind") {
    bindString(0, pid)
    bindString(1, date)
  }

  // ===== wipe (every profile) ==============================================================

  fun wipeMsgs(): QueryResult<Long> = write(114, "DELETE FROM msg", 0, "msg")

  /**
   * Each wipe empties one table for every profile and notifies only that table's listeners.
   * Clearing all data means calling each of them, and none of them touches profile_slot, tab_pref
   * or the usage tables.
   */
  fun wipeMedia(): QueryResult<Long> = write(115, "DELETE FROM media", 0, "media")

  fun wipeAlbums(): QueryResult<Long> = write(116, "DELETE FROM album", 0, "album")

  fun wipeAlbumItems(): QueryResult<Long> = write(117, "DELETE FROM album_item", 0, "album_item")

  fun wipeProfiles(): QueryResult<Long> = write(118, "DELETE FROM profile", 0, "profile")

  fun wipeProfileItems(): QueryResult<Long> = write(119, "DELETE FROM profile_item", 0,
      "profile_item")

  fun wipeProfileHearts(): QueryResult<Long> = write(120, "DELETE FROM profile_heart", 0,
      "profile_heart")

  fun wipeProfileLinks(): QueryResult<Long> = write(121, "DELETE FROM profile_link", 0,
      "profile_link")

  fun wipeKv(): QueryResult<Long> = write(122, "DELETE FROM kv", 0, "kv")

  fun wipePeers(): QueryResult<Long> = write(123, "DELETE FROM peer", 0, "peer")

  /**
   * DELETE FROM does not reset the sqlite_sequence entry, so lastEventId keeps reporting the old
   * highest id after this.
   */
  fun wipeEvents(): QueryResult<Long> = write(124, "DELETE FROM event", 0, "event")

  fun wipeContent(): QueryResult<Long> = write(125, "DELETE FROM content", 0, "content")

  fun wipeTimelineCache(): QueryResult<Long> = write(126, "DELETE FROM timeline_cache", 0,
      "timeline_cache")

  fun wipeFavs(): QueryResult<Long> = write(127, "DELETE FROM fav", 0, "fav")

  fun wipeBans(): QueryResult<Long> = write(128, "DELETE FROM ban", 0, "ban")

  fun wipeConvos(): QueryResult<Long> = write(129, "DELETE FROM convo", 0, "convo")

  fun wipeLegacyMsgs(): QueryResult<Long> = write(130, "DELETE FROM msg_legacy_json", 0,
      "msg_legacy_json")

  fun wipeLegacyProfiles(): QueryResult<Long> = write(131, "DELETE FROM profile_legacy_json", 0,
      "profile_legacy_json")

  // ===== row mappers and the statement plumbing ============================================

  private fun slotRow(cursor: SqlCursor): Profile_slot = Profile_slot(cursor.getString(0)!!,
      cursor.getString(1)!!, cursor.getString(2)!!, cursor.getLong(3)!!, cursor.getLong(4)!!,
      cursor.getLong(5)!!, cursor.getLong(6)!!)

  /**
   * Indexes follow MSG_COLUMNS. Indexes 0 to 4, 8 and 18 to 21 are non-null and read with !!,
   * while the optional text and card columns, indexes 5 to 7 and 9 to 17, may be null.
   */
  private fun msgRow(cursor: SqlCursor): Msg = Msg(cursor.getString(0)!!, cursor.getString(1)!!,
      cursor.getString(2)!!, cursor.getLong(3)!!, cursor.getString(4)!!, cursor.getString(5),
      cursor.getString(6), cursor.getString(7), cursor.getLong(8)!!, cursor.getString(9),
      cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
      cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17),
      cursor.getLong(18)!!, cursor.getLong(19)!!, cursor.getLong(20)!!, cursor.getLong(21)!!)

  private fun mediaRow(cursor: SqlCursor): Media = Media(cursor.getString(0)!!,
      cursor.getString(1)!!, cursor.getString(2)!!, cursor.getString(3)!!, cursor.getString(4)!!,
      cursor.getLong(5)!!, cursor.getLong(6)!!)

  /**
   * geohash, at index 3, is the one nullable column of PEER_COLUMNS.
   */
  private fun peerRow(cursor: SqlCursor): Peer = Peer(cursor.getString(0)!!, cursor.getString(1)!!,
      cursor.getLong(2)!!, cursor.getString(3), cursor.getString(4)!!)

  /**
   * Follows EVENT_COLUMNS, id first. peer, payload, result, processed_ts, gid and origin (indexes
   * 5, 7, 11, 12, 13 and 14) may be NULL, so processed_ts stays null until markEventDone or
   * markEventFailed sets it.
   */
  private fun eventRow(cursor: SqlCursor): Event = Event(cursor.getLong(0)!!, cursor.getString(1)!!,
      cursor.getLong(2)!!, cursor.getLong(3)!!, cursor.getString(4)!!, cursor.getString(5),
      cursor.getString(6)!!, cursor.getString(7), cursor.getLong(8)!!, cursor.getLong(9)!!,
      cursor.getLong(10)!!, cursor.getString(11), cursor.getLong(12), cursor.getString(13),
      cursor.getString(14))

  /**
   * peer and data, at indexes 3 and 4, may be NULL.
   */
  private fun contentRow(cursor: SqlCursor): Content = Content(cursor.getString(0)!!,
      cursor.getString(1)!!, cursor.getString(2)!!, cursor.getString(3), cursor.getString(4),
      cursor.getLong(5)!!, cursor.getLong(6)!!)

  /**
   * Runs one statement and tells the listeners of [tables] that their data changed.
   */
  private fun write(
    identifier: Int,
    sql: String,
    parameters: Int,
    vararg tables: String,
    binders: (SqlPreparedStatement.() -> Unit)? = null,
  ): QueryResult<Long> {
    // execute runs before notifyQueries, so listeners re-read data that already holds the change,
    // and a statement that throws notifies nobody. Inside a TransacterImpl transaction, SQLDelight
    // holds the notification until commit. Drivers may cache prepared statements by identifier, so
    // each SQL string here has its own number.
    val result = driver.execute(identifier, sql, parameters, binders)
    notifyQueries(identifier) { emit ->
      tables.forEach(emit)
    }
    return result
  }

  /**
   * A SELECT with bound parameters; it listens on the tables it reads.
   */
  private inner class BoundQuery<out T : Any>(
    private val identifier: Int,
    private val tables: Array<String>,
    private val label: String,
    private val sql: String,
    private val parameters: Int,
    private val binders: SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers the listener on every table the SELECT reads, so for example receivedAlbumRows
     * refreshes after writes to either msg or album.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener(*tables, listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener(*tables, listener = listener)
    }

    /**
     * Each call reuses the binders captured when the query was built, so the query always binds
     * the same arguments; a changed argument needs a new query.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, parameters, binders)

    /**
     * Prints as the file and statement name, for example Evritro.sq:messagesFor.
     */
    override fun toString(): String = "Evritro.sq:$label"
  }

  private companion object {
    /**
     * The order must match slotRow's indexes, with deleted at index 6.
     */
    const val SLOT_COLUMNS = "pid, name, key, created, parked_at, active, deleted"

    /**
     * Serves both as the upsertMsg insert list and in every msg SELECT, so its order fixes the
     * binding indexes and msgRow's indexes alike.
     */
    const val MSG_COLUMNS = "pid, peer, public_uuid, ts, from_node, text, kind, sig, alert, grp, " +
        "mention, taxi, image_id, video_id, album_id, order_json, job_json, worker_json, deleted, " +
        "biz, local_ts, sort_ts"

    /** Send time in our clock, then the sender's stamp, then the id, as ChatOrder.BY_SEND_TIME. */
    const val CHAT_ORDER = "ORDER BY sort_ts, ts, public_uuid"

    const val MEDIA_COLUMNS = "pid, owner, id, kind, mime, erotic, thumbs"

    const val PEER_COLUMNS = "pid, node, ts, geohash, json"

    /**
     * id comes first here, while insertEvent leaves id out and lets the table assign it.
     */
    const val EVENT_COLUMNS = "id, pid, dir, priority, type, peer, kind, payload, ts, attempts, " +
        "state, result, processed_ts, gid, origin"

    const val CONTENT_COLUMNS = "pid, col, key, peer, data, complete, updated_ts"

    /**
     * pid is not part of this list: upsertUsageDay puts pid in front of it, and usageDays selects
     * without it.
     */
    const val USAGE_DAY_COLUMNS = "date, cpu_min, cpu_max, cpu_sum, cpu_samples, battery_min, " +
        "battery_max, battery_drained, rx_bytes, tx_bytes, foreground_ms, background_ms, " +
        "notified_threshold_mb"
  }
}
