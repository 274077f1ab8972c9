package org.quaveto.evritro.provider

import kotlinx.coroutines.CoroutineScope
import org.quaveto.evritro.data.LocalStore

/**
 * Outbound side of the event channel. Enqueues an event in the local store
 * and hands it to the shared [EventLoop], which delivers it to the peer
 * through the [deliver] transport callback. Delivery runs only after [start].
 */
class EventOutbox(
    private val store: LocalStore,
    private val now: () -> Long,
    retryDelayMs: Long? = null,
    private val deliver: suspend (QueuedEvent) -> EventResult
) {

    /**
     * A null delay falls back to EventLoop's own default instead of being passed through.
     */
    private val loop = retryDelayMs?.let {
        EventLoop(store, EventDir.OUT, now, it, deliver)
    } ?: EventLoop(store, EventDir.OUT, now, handle = deliver)

    fun start(scope: CoroutineScope) = loop.start(scope)

    fun stop() = loop.stop()

    /** Wakes the delivery loop so pending events are processed again. */
    fun wake() = loop.wake()

    /**
     * The event is stored before any delivery, so it is kept even before start. Returns the
     * store's id.
     */
    suspend fun enqueue(type: EventPriority, kind: String, peer: String? = null, payload: String? = null): Long {
        val id = store.enqueueEvent(
            QueuedEvent(
                dir = EventDir.OUT,
                type = type,
                peer = peer,
                kind = kind,
                payload = payload,
                ts = now()
            )
        )
        // Waking only after the insert lets the loop see the new row.
        loop.wake()
        return id
    }
}
