package org.quaveto.evritro.provider

import kotlinx.coroutines.CoroutineScope
import org.quaveto.evritro.data.LocalStore

/**
 * Inbound event queue: [record] stores a [QueuedEvent] in the local store and wakes the
 * [EventLoop] that applies it.
 */
class EventInbox(
    private val store: LocalStore,
    private val now: () -> Long,
    retryDelayMs: Long? = null,
    private val apply: suspend (QueuedEvent) -> EventResult
) {

    /**
     * A null retryDelayMs leaves EventLoop's default delay in place instead of passing a value.
     */
    private val loop = retryDelayMs?.let { EventLoop(store, EventDir.IN, now, it, apply) } ?: EventLoop(store, EventDir.IN, now, handle = apply)

    fun start(scope: CoroutineScope) = loop.start(scope)
    fun stop() = loop.stop()
    fun wake() = loop.wake()

    /** Stores an inbound event, wakes the loop and returns the stored event's id. */
    suspend fun record(type: EventPriority, kind: String, peer: String? = null, payload: String? = null): Long {
        // Direction is always IN here, and the receive time comes from the injected clock.
        val queued = QueuedEvent(
            dir = EventDir.IN, type = type, peer = peer, kind = kind,
            payload = payload, ts = now()
        )
        // The row is stored before the wake, so the loop can already see it once woken.
        val rowId = store.enqueueEvent(queued)
        loop.wake()
        return rowId
    }
}
