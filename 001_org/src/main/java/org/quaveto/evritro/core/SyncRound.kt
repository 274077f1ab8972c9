package org.quaveto.evritro.core

/**
 * Outcome of one relay-sync round, reported by the outbox for the Settings sync line.
 */
enum class SyncRound {
    /** The server confirmed at least one envelope. */
    STORED,

    /** The round ran clean but the server confirmed nothing. */
    NOTHING_NEW,

    /** The round could not be made at all. */
    FAILED,
}
