package org.quaveto.evritro.provider

/** Direction of a queued event, stored as [code]; unknown codes map to [IN]. */
enum class EventDir(val code: Long) {
    /**
     * These codes are what the store holds, so changing them misreads rows already queued.
     */
    IN(0L),
    OUT(1L);

    companion object {
        fun of(code: Long): EventDir = entries.firstOrNull { it.code == code } ?: IN
    }
}
