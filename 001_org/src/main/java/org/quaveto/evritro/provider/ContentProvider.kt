package org.quaveto.evritro.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ContentEventRecord
import org.quaveto.evritro.core.ContentIdTs
import org.quaveto.evritro.core.ContentSyncOffer
import org.quaveto.evritro.core.ContentSyncRecords
import org.quaveto.evritro.core.ContentSyncReq
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.data.LocalStore

/**
 * Content facade over [LocalStore]: event outbox/inbox, media parts and their assembly,
 * peer and event sync, per-collection versions for incremental push and an event flow for UI.
 * UI observes [events] and reads current state ([peer]/[peers]/[readyMedia]).
 *
 * Public API:
 * - [events] shared flow of [ContentEvent]
 * - sync: [syncOffer]/[handleOffer]/[handleRequest]/[handleRecords]
 * - [collectionVersion] for incremental push
 * - [start] to run both outbox and inbox dispatcher within a coroutine scope
 * - [sendEvent] to persist an outbound event
 * - [receiveEvent] to persist an inbound event
 *
 * [accept] is applied to a synced announce before it is written (peer trust policy).
 * [now] is injectable for deterministic tests. [origin] identifies this node in gids.
 *
 * Gid format: `{first GID_ORIGIN_CHARS of origin, or GID_LOCAL}-{random id}`.
 */
class ContentProvider(
    private val store: LocalStore,
    private val accept: suspend (Announce) -> Boolean,
    private val now: () -> Long,
    private val origin: () -> String? = { null },
) {
    // Peers may send fields this side does not know, and these are ignored instead of failing the
    // decode.
    private val json = Json { ignoreUnknownKeys = true }

    // With no replay, a late subscriber sees only later events.
    private val _events = MutableSharedFlow<ContentEvent>(
        replay = 0, extraBufferCapacity = EVENT_BUFFER,
    )
    val events: SharedFlow<ContentEvent> = _events

    private var outbox: EventOutbox? = null
    private var inbox: EventInbox? = null

    val mediaAssembler = MediaObjectAssembler(store)

    @Volatile
    private var peersVersion = 0L

    @Volatile
    private var eventsVersion = 0L

    fun start(
        scope: CoroutineScope,
        deliver: suspend (QueuedEvent) -> EventResult,
        apply: suspend (QueuedEvent) -> EventResult,
    ) {
        val o =
            EventOutbox(store, now, deliver = deliver)
        o.start(scope)
        outbox = o
        val i =
            EventInbox(store, now, apply = apply)
        i.start(scope)
        inbox = i
    }

    fun stop() {
        outbox?.stop()
        inbox?.stop()
        // After stop, the wake calls in send and receive do nothing until start runs again.
        outbox = null
        inbox = null
    }

    /** Locally sourced event: persisted outbound with a fresh gid and our origin. */
    suspend fun sendEvent(
        type: EventPriority,
        kind: String,
        peer: String? = null,
        payload: String? = null,
    ): Long {
        val id =
            store.enqueueEvent(
                QueuedEvent(
                    dir = EventDir.OUT, type = type, peer = peer, kind = kind, payload = payload,
                    ts = now(), gid = newGid(), origin = origin(),
                ),
            )
        // The version change lets collectionVersion signal an incremental push.
        eventsVersion++
        outbox?.wake()
        return id
    }

    /** Received event (from transport or event sync): persisted inbound, gid kept or generated. */
    suspend fun receiveEvent(
        type: EventPriority,
        kind: String,
        peer: String? = null,
        payload: String? = null,
        gid: String? = null,
        from: String? = null,
    ): Long {
        val id =
            store.enqueueEvent(
                QueuedEvent(
                    dir = EventDir.IN, type = type, peer = peer, kind = kind, payload = payload,
                    ts = now(), gid = gid ?: newGid(), origin = from,
                ),
            )
        eventsVersion++
        inbox?.wake()
        return id
    }

    // For example, a 20-character origin gives its first 16 characters then "-" and a random id.
    // Without an origin, the prefix is "local".
    private fun newGid(): String =
        "${origin()?.take(GID_ORIGIN_CHARS) ?: GID_LOCAL}-${randomId()}"

    /** Split bytes to parts, persist them, and emit content_part events. */
    suspend fun enqueueMediaParts(peer: String, tid: String, bytes: ByteArray): Int {
        val parts = MediaPartSplitter.split(bytes)
        // All parts are stored before any event is sent, so each part can be read once its event
        // exists.
        parts.forEachIndexed { seq, p -> store.savePart(tid, seq, p) }
        for (seq in parts.indices) {
            sendEvent(EventPriority.MEDIA_PART, "content_part", peer, PartRef(tid, seq, parts.size).encode())
        }
        return parts.size
    }

    /** Accept a received part: persist it, register the event, refresh the assembly. */
    suspend fun receiveMediaPart(
        from: String,
        tid: String,
        seq: Int,
        total: Int,
        bytes: ByteArray,
    ) {
        // The part is saved before its event and before assembly, because the assembler reads
        // stored parts.
        store.savePart(tid, seq, bytes)
        receiveEvent(EventPriority.MEDIA_PART, "content_part", from, PartRef(tid, seq, total).encode())
        updateAssembly(tid, from)
    }

    private suspend fun updateAssembly(tid: String, from: String) {
        val assembled = mediaAssembler.assemble(tid)
        if (assembled == null) {
            // The row stays incomplete, so incompleteContent lists it with its source peer.
            store.upsertContent(AssembledContent(CONTENT_COL_MEDIA, tid, from, complete = false, updatedTs = now()))
            return
        }
        // Order matters here. The bytes are saved, then the row is marked complete, then the parts
        // are deleted. After that, servePart slices the ready media.
        store.saveAssembledMedia(tid, assembled)
        store.upsertContent(AssembledContent(CONTENT_COL_MEDIA, tid, from, complete = true, updatedTs = now()))
        store.deleteParts(tid)
    }

    /** Assembled media bytes if complete, otherwise null. */
    suspend fun readyMedia(key: String): ByteArray? {
        val row = store.content(CONTENT_COL_MEDIA, key) ?: return null
        // Bytes are not returned while the row is still marked incomplete.
        if (!row.complete) return null
        return store.readAssembledMedia(key)
    }

    /** Indices of parts not yet received (to request download). */
    suspend fun missingParts(tid: String): List<Int> {
        val refs =
            store.eventsFor("content_part", PartRef.prefix(tid))
                .mapNotNull { e -> e.payload?.let { PartRef.decode(it) } }
                .filter { it.tid == tid }
        // With no recorded parts, the total is unknown and nothing is reported missing.
        val total = refs.firstOrNull()?.total ?: return emptyList()
        val have = refs.map { it.seq }.toSet()
        return (0 until total).filterNot { it in have }
    }

    /** Incomplete assemblies with their source peer. */
    suspend fun incompleteContent(): List<AssembledContent> = store.incompleteContent()

    /** Serving part by index: reads the stored part, otherwise slices ready media by [seq]. */
    suspend fun servePart(tid: String, seq: Int): ByteArray? {
        store.readPart(tid, seq)?.let { return it }
        val ready = readyMedia(tid) ?: return null
        // parts are 512 KiB each
        val start = seq * 524288
        // For 1,200,000 bytes, seq 2 starts at 1,048,576 and returns the last 151,424 bytes. Seq 3
        // returns null.
        if (start >= ready.size) return null
        return ready.copyOfRange(start, minOf(start + 524288, ready.size))
    }

    /** Declared parts total for a target (for serving download). */
    suspend fun servedTotal(tid: String): Int? {
        val refs =
            store.eventsFor("content_part", PartRef.prefix(tid))
                .mapNotNull { e -> e.payload?.let { PartRef.decode(it) } }
        refs.firstOrNull()?.let { return it.total }
        val ready = readyMedia(tid) ?: return null
        val partSize = 524288
        // Rounds up: 1,200,000 bytes gives 3 parts, and empty media gives 0.
        return (ready.size + partSize - 1) / partSize
    }

    /** Store announce as peer with lww (newer ts wins). Returns true if accepted. */
    suspend fun upsertPeer(a: Announce): Boolean {
        val existing = store.peer(a.nodeId)
        // An equal ts is rejected too, so replaying the same announce changes nothing and emits
        // nothing.
        if (existing != null && existing.ts >= a.ts) return false
        store.upsertPeer(a)
        // The result is ignored, so an emission that does not fit the buffer is lost. Current
        // state must be read from peers().
        _events.tryEmit(ContentEvent.PeerUpdated(a))
        peersVersion++
        return true
    }

    suspend fun peer(node: String): Announce? = store.peer(node)

    suspend fun peers(): List<Announce> = store.peers()

    suspend fun deletePeer(node: String) {
        store.deletePeer(node)
        _events.tryEmit(ContentEvent.PeerRemoved(node))
        peersVersion++
    }

    /** Mutation counter per [col] for incremental push. */
    fun collectionVersion(col: ContentCollection): Long =
        when (col) {
            ContentCollection.PEERS -> peersVersion
            ContentCollection.EVENTS -> eventsVersion
        }

    /** Offer of id+ts of [col] (compact meta for diff). */
    suspend fun syncOffer(col: ContentCollection): String {
        val ids =
            when (col) {
                ContentCollection.PEERS -> store.peerIdTs().map { ContentIdTs(it.key, it.value) }
                ContentCollection.EVENTS -> store.eventGidTs().map { ContentIdTs(it.key, it.value) }
            }
        return json.encodeToString(ContentSyncOffer.serializer(), ContentSyncOffer(col.key, ids))
    }

    /** From offer: id where local ts < remote (or absent) hence wanted. Null if nothing is needed. */
    suspend fun handleOffer(text: String): String? {
        // A malformed offer is handled the same as one that needs nothing.
        val offer =
            runCatching { json.decodeFromString(ContentSyncOffer.serializer(), text) }.getOrNull() ?: return null
        val col = ContentCollection.of(offer.col) ?: return null
        val localTs =
            when (col) {
                ContentCollection.PEERS -> store.peerIdTs()
                ContentCollection.EVENTS -> store.eventGidTs()
            }
        // An id missing locally counts as ts 0, so it is wanted when the remote ts is above 0. An
        // equal ts is not wanted.
        val wanted = offer.ids.filter { (localTs[it.id] ?: 0L) < it.ts }.map { it.id }
        if (wanted.isEmpty()) return null
        // Only REQ_LIMIT ids are requested. The rest stay older locally, so a later offer asks for
        // them again.
        return json.encodeToString(ContentSyncReq.serializer(), ContentSyncReq(col.key, wanted.take(REQ_LIMIT)))
    }

    /** Request -> batches of records for requested ids, [RECORDS_PER_MSG] per message. */
    suspend fun handleRequest(text: String): List<String> {
        val req =
            runCatching { json.decodeFromString(ContentSyncReq.serializer(), text) }.getOrNull()
                ?: return emptyList()
        val col = ContentCollection.of(req.col) ?: return emptyList()
        val records: List<String> =
            when (col) {
                ContentCollection.PEERS ->
                    req.ids.take(REQ_LIMIT).mapNotNull { store.peer(it) }
                        .map { json.encodeToString(Announce.serializer(), it) }
                ContentCollection.EVENTS ->
                    req.ids.take(REQ_LIMIT)
                        .mapNotNull { gid -> store.eventByGid(gid)?.toRecord() }
                        .map { json.encodeToString(ContentEventRecord.serializer(), it) }
            }
        // For example, 120 records give messages of 50, 50 and 20. No records gives an empty list.
        return records.chunked(RECORDS_PER_MSG).map {
            json.encodeToString(ContentSyncRecords.serializer(), ContentSyncRecords(col.key, it))
        }
    }

    /** Incorporates records from batch; returns applied count. */
    suspend fun handleRecords(text: String): Int {
        val batch =
            runCatching { json.decodeFromString(ContentSyncRecords.serializer(), text) }.getOrNull() ?: return 0
        val col = ContentCollection.of(batch.col) ?: return 0
        var applied = 0
        when (col) {
            ContentCollection.PEERS ->
                for (raw in batch.recs) {
                    // A bad record is skipped and the rest of the batch is still applied.
                    val a =
                        runCatching { json.decodeFromString(Announce.serializer(), raw) }.getOrNull() ?: continue
                    // The trust policy runs before the lww check, so a rejected announce is never
                    // stored and raises no event.
                    if (accept(a) && upsertPeer(a)) applied++
                }
            ContentCollection.EVENTS ->
                for (raw in batch.recs) {
                    val rec =
                        runCatching { json.decodeFromString(ContentEventRecord.serializer(), raw) }.getOrNull()
                            ?: continue
                    if (applyReplicated(rec)) applied++
                }
        }
        return applied
    }

    /**
     * Incorporates an event from sync, keeping its gid and origin. Skipped when the gid is
     * already known or the origin is ours. Directed at us goes to the inbox as pending,
     * otherwise it is stored as replica. A failed insert counts as skipped if the gid exists by then.
     */
    suspend fun applyReplicated(rec: ContentEventRecord): Boolean {
        // The same event can arrive from several peers; the first copy wins and later ones are not
        // applied.
        store.eventByGid(rec.gid)?.let { return false }
        val mine = origin()
        if (rec.origin == mine) return false
        // An event with no peer is treated as directed at us, so it is queued for the inbox as
        // pending rather than kept as a replica.
        val directedAtUs = rec.peer == null || rec.peer == mine
        val type =
            EventPriority.entries.find { it.name == rec.type } ?: EventPriority.MESSAGE
        val inserted =
            runCatching {
                store.enqueueEvent(
                    QueuedEvent(
                        dir = EventDir.IN, type = type, peer = rec.peer, kind = rec.kind,
                        payload = rec.payload, ts = rec.ts,
                        state = if (directedAtUs) EventState.PENDING else EventState.REPLICA,
                        gid = rec.gid, origin = rec.origin,
                    ),
                )
            }
        // A failed insert whose gid exists by now means another path stored the same event first,
        // so it counts as skipped; any other failure is rethrown.
        return inserted.fold(
            onSuccess = {
                eventsVersion++
                if (directedAtUs) inbox?.wake()
                true
            },
            onFailure = {
                if (store.eventByGid(rec.gid) != null) false else throw it
            },
        )
    }

    /** Exported data of event as replication record; null without gid or origin. */
    private fun QueuedEvent.toRecord(): ContentEventRecord? {
        // Events without a gid or origin can't be replicated, so handleRequest skips them.
        val eventGid = gid ?: return null
        val eventOrigin = origin ?: return null
        return ContentEventRecord(eventGid, eventOrigin, type.name, peer, kind, payload, ts)
    }

    companion object {
        /** Extra buffer capacity of the event flow. */
        const val EVENT_BUFFER: Int = 64

        /** Limit of ids requested and served per sync request. */
        const val REQ_LIMIT: Int = 200

        /** Records per sync message. */
        const val RECORDS_PER_MSG: Int = 50

        /** Number of origin characters used as gid prefix. */
        const val GID_ORIGIN_CHARS: Int = 16

        /** Gid prefix when the origin is unknown. */
        const val GID_LOCAL: String = "local"

        /** Content collection of assembled media. */
        const val CONTENT_COL_MEDIA: String = "media"
    }
}
