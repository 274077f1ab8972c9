package org.quaveto.evritro.core

/**
 * Ostatnio opublikowane cele udostępniania i odbiorca ([sink]), któremu są przekazywane.
 */
object ShareTargets {

    const val LIMIT = 4

    /** Ostatnia publikacja celów. */
    var latest: List<ShareTarget> = emptyList()
        private set

    /** Odbiorca publikacji; `null` = brak. */
    var sink: ((List<ShareTarget>) -> Unit)? = null
        set(value) {
            // Null is stored without any call; a new sink gets the replay on the setter's caller.
            field = value
            // Nowy odbiorca od razu dostaje ostatnią niepustą publikację.
            if (latest.isNotEmpty()) value?.invoke(latest)
        }

    /**
     * Zapamiętuje [targets] jako ostatnią publikację i przekazuje je odbiorcy, jeśli jest.
     */
    fun publish(targets: List<ShareTarget>) {
        // An empty list is stored too, so later sinks get no replay.
        latest = targets
        sink?.invoke(targets)
    }
}
