package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Licznik podejrzanych zdarzeń bezpieczeństwa + ostatnie 50 wpisów; każde zgłoszenie trafia też do logu
 * jako `security: …`.
 */
object SecurityMonitor {

    enum class Kind {
        UNSIGNED_ANNOUNCE,
        BAD_ANNOUNCE_SIGNATURE,
        STALE_ANNOUNCE,
        HELLO_ID_MISMATCH,
        CHAT_FROM_MISMATCH,
    }

    data class Event(val kind: Kind, val detail: String, val ts: Long)

    private val _events = MutableStateFlow<List<Event>>(emptyList())
    /** Ostatnie wpisy (najświeższe z przodu), max [KEEP]. */
    val events: StateFlow<List<Event>> = _events.asStateFlow()

    private val _counters = MutableStateFlow<Map<Kind, Long>>(emptyMap())
    /** Licznik zgłoszeń per rodzaj. */
    val counters: StateFlow<Map<Kind, Long>> = _counters.asStateFlow()

    private const val KEEP = 50

    fun report(kind: Kind, detail: String) {
        // update retries under contention, so concurrent reports are not lost; an unseen kind
        // counts from zero.
        _counters.update { it + (kind to ((it[kind] ?: 0L) + 1L)) }
        // Newest first; past 50 entries the oldest fall off.
        _events.update { (listOf(Event(kind, detail, nowMillis())) + it).take(KEEP) }
        println("security: $kind $detail")
    }
}
