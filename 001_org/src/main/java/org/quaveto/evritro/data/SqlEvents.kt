package org.quaveto.evritro.data

import org.quaveto.evritro.db.Event
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.provider.EventDir
import org.quaveto.evritro.provider.EventPriority
import org.quaveto.evritro.provider.EventState
import org.quaveto.evritro.provider.QueuedEvent

/** The event queue: inbound + outbound events and their lifecycle. */
class SqlEvents(
    private val pid: String,
    private val db: EvritroDb,
) {
    /**
     * Enqueue an event. When it carries a [gid], returns the id of the row stored under that gid;
     * otherwise the last inserted row id.
     */
    fun insert(e: QueuedEvent): Long {
        db.evritroQueries.insertEvent(
            pid,
            e.dir.code,
            e.type.priority.toLong(),
            e.type.name,
            e.peer,
            e.kind,
            e.payload,
            e.ts,
            e.state.code,
            e.gid,
            e.origin,
        )
        // An event with a gid resolves to the row stored under it.
        e.gid
            ?.let { db.evritroQueries.eventByGid(pid, it).executeAsOneOrNull()?.id }
            ?.let { return it }
        // Reached only when the event has no gid or no row was found under it, so this must run
        // straight after the insert.
        return db.evritroQueries.lastEventId().executeAsOne()
    }

    /** The event recorded for [gid]. */
    fun byGid(gid: String): QueuedEvent? =
        db.evritroQueries.eventByGid(pid, gid).executeAsOneOrNull()?.decode()

    /** gid→ts map of recorded events that have a gid. */
    fun gidTs(): Map<String, Long> = db.evritroQueries
        .eventGidTs(pid)
        .executeAsList()
        .mapNotNull { r -> r.gid?.let { it to r.ts } }
        .toMap()

    /** Drop expired events older than [cutoff] that are foreign to [me]. */
    fun pruneForeign(cutoff: Long, me: String) {
        db.evritroQueries.deleteExpiredForeignEvents(pid, cutoff, me)
    }

    /** Drop presence events of [onlineType] / [offlineType] that newer ones supersede. */
    fun pruneSupersededPresence(onlineType: String, offlineType: String) {
        db.evritroQueries.deleteSupersededPresence(pid, onlineType, offlineType)
    }

    /** Pending events of [dir], at most [limit]. */
    fun pending(dir: EventDir, limit: Int): List<QueuedEvent> = db.evritroQueries
        .pendingEvents(pid, dir.code, limit.toLong())
        .executeAsList()
        .map { it.decode() }

    /** Events of a [kind] whose payload starts with [payloadPrefix]. */
    fun byKindAndPrefix(kind: String, payloadPrefix: String): List<QueuedEvent> = db.evritroQueries
        .eventsByKindPayloadPrefix(pid, kind, payloadPrefix + "%")
        .executeAsList()
        .map { it.decode() }

    fun markDone(id: Long, result: String?, processedTs: Long) {
        // Arguments follow the query's placeholder order: the SET values come first, then the pid
        // and id filter.
        db.evritroQueries.markEventDone(result, processedTs, pid, id)
    }

    fun markFailed(id: Long, result: String?, processedTs: Long) {
        db.evritroQueries.markEventFailed(result, processedTs, pid, id)
    }

    fun bumpAttempts(id: Long) {
        db.evritroQueries.bumpEventAttempts(pid, id)
    }

    /** Cap the processed history: drop the oldest processed rows beyond [maxRows]. */
    fun trimProcessed(maxRows: Int) {
        val total = db.evritroQueries.countProcessedEvents(pid).executeAsOne()
        // For example, 1200 processed rows with maxRows 1000 gives an excess of 200, so the 200
        // oldest are removed.
        val excess = total - maxRows
        // When there are no more rows than the cap, nothing is deleted.
        if (excess <= 0L) return
        val ids = db.evritroQueries.processedEventsOldest(pid, excess).executeAsList()
        for (id in ids) {
            // Deletes go one id at a time with no transaction here, so an interrupted trim leaves
            // part of the excess.
            db.evritroQueries.deleteEvent(pid, id)
        }
    }

    /**
     * A stored type name that matches no EventPriority falls back to MESSAGE instead of failing
     * the read.
     */
    private fun Event.decode() = QueuedEvent(
        id = id,
        dir = EventDir.of(dir),
        type = EventPriority.entries.firstOrNull { it.name == type } ?: EventPriority.MESSAGE,
        peer = peer,
        kind = kind,
        payload = payload,
        ts = ts,
        attempts = attempts,
        state = EventState.of(state),
        result = result,
        processedTs = processed_ts,
        gid = gid,
        origin = origin,
    )
}
