/*
 * Holds one queued event record. A new record starts PENDING with zero attempts and no result or
 * processed time, and its peer, payload, gid and origin are optional.
 */
package org.quaveto.evritro.provider

data class QueuedEvent(
    val id: Long = 0,
    val dir: EventDir,
    val type: EventPriority,
    val peer: String? = null,
    val kind: String,
    val payload: String? = null,
    val ts: Long,
    val attempts: Long = 0,
    val state: EventState = EventState.PENDING,
    val result: String? = null,
    val processedTs: Long? = null,
    val gid: String? = null,
    val origin: String? = null
)
