package org.quaveto.evritro.core

/**
 * Cumulative application-level byte and frame counters for the whole process,
 * with a per-kind breakdown.
 */
object AppByteCounter {
    @Volatile
    private var rx = 0L

    @Synchronized
    fun addRx(n: Long, kind: String) {
        rx += n
        rxByKind[kind] = (rxByKind[kind] ?: 0L) + n
        // Each addRx call also counts one received frame, so call countRx alone only for a frame
        // whose bytes are not added.
        countRx(kind)
    }

    /**
     * Counts a frame without bytes, so a kind seen only here appears in the count breakdown but
     * not in rxByKind.
     */
    @Synchronized
    fun countRx(kind: String) {
        rxCountByKind[kind] = (rxCountByKind[kind] ?: 0L) + 1L
    }

    @Volatile
    private var tx = 0L

    /**
     * On the send side, a frame is always counted together with its bytes.
     */
    @Synchronized
    fun addTx(n: Long, kind: String) {
        tx += n
        txByKind[kind] = (txByKind[kind] ?: 0L) + n
        txCountByKind[kind] = (txCountByKind[kind] ?: 0L) + 1L
    }

    /** kind → received bytes */
    private val rxByKind = HashMap<String, Long>()

    /** kind → sent bytes */
    private val txByKind = HashMap<String, Long>()

    /** kind → received frame counts */
    private val rxCountByKind = HashMap<String, Long>()

    /** kind → sent frame counts */
    private val txCountByKind = HashMap<String, Long>()

    /** Snapshot: (rxBytes, txBytes). */
    @Synchronized
    fun snapshot(): Pair<Long, Long> = rx to tx

    /** Per-kind breakdown snapshot: (rxByKind, txByKind). */
    @Synchronized
    fun snapshotByKind(): Pair<Map<String, Long>, Map<String, Long>> =
        HashMap(rxByKind) to HashMap(txByKind)

    /** Per-kind frame-count snapshot: (rxCountByKind, txCountByKind). */
    @Synchronized
    fun snapshotCountByKind(): Pair<Map<String, Long>, Map<String, Long>> =
        HashMap(rxCountByKind) to HashMap(txCountByKind)
}
