package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.provider.EventDir
import org.quaveto.evritro.provider.QueuedEvent

// Suspend operations that move peer and event work onto the IO dispatcher and
// delegate to the peer and event tables.
class DbLocalStore(
    private val peerTable: SqlPeers,
    private val events: SqlEvents
) : LocalStore {

    /**
     * The explicit Unit type discards whatever the table call returns, so this override yields
     * nothing; the same holds for every Unit-typed member here.
     */
    override suspend fun deletePeer(node: String): Unit = withContext(Dispatchers.IO) { peerTable.delete(node) }

    /**
     * With no declared type, this returns whatever the table insert returns.
     */
    override suspend fun enqueueEvent(e: QueuedEvent) = withContext(Dispatchers.IO) { events.insert(e) }

    /**
     * The table call runs on the IO dispatcher, so blocking work stays off the caller's thread,
     * which suspends until the call finishes.
     */
    override suspend fun pendingEvents(dir: EventDir, limit: Int) = withContext(Dispatchers.IO) {
        events.pending(dir, limit)
    }

    override suspend fun markEventDone(id: Long, result: String?, processedTs: Long): Unit =
        withContext(Dispatchers.IO) { events.markDone(id, result, processedTs) }

    override suspend fun markEventFailed(id: Long, result: String?, processedTs: Long): Unit =
        withContext(Dispatchers.IO) { events.markFailed(id, result, processedTs) }

    override suspend fun bumpEventAttempts(id: Long): Unit = withContext(Dispatchers.IO) { events.bumpAttempts(id) }

    override suspend fun eventsFor(kind: String, payloadPrefix: String) = withContext(Dispatchers.IO) {
        events.byKindAndPrefix(kind, payloadPrefix)
    }

    override suspend fun trimProcessedEvents(maxRows: Int): Unit =
        withContext(Dispatchers.IO) { events.trimProcessed(maxRows) }

    override suspend fun eventByGid(gid: String) = withContext(Dispatchers.IO) { events.byGid(gid) }

    override suspend fun eventGidTs() = withContext(Dispatchers.IO) { events.gidTs() }

    override suspend fun pruneForeignEvents(cutoff: Long, me: String): Unit =
        withContext(Dispatchers.IO) { events.pruneForeign(cutoff, me) }
    override suspend fun pruneSupersededPresence(onlineType: String, offlineType: String): Unit =
        withContext(Dispatchers.IO) {
            events.pruneSupersededPresence(onlineType, offlineType)
        }

}
