package org.quaveto.evritro.provider

/** Stored event state: 0 pending, 1 done, 2 failed, 3 media replica. */
enum class EventState(val code: Long) {
    PENDING(0),
    DONE(1),
    FAILED(2),
    REPLICA(3);

    companion object {
        /**
         * Unknown codes map to PENDING rather than throwing.
         */
        fun of(code: Long) = entries.firstOrNull { it.code == code } ?: PENDING
    }
}
