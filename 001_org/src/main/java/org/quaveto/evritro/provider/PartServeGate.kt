package org.quaveto.evritro.provider

/**
 * Host-assigned hooks that serve the stored parts of a transfer to peers asking for them.
 *
 * Every hook is optional; an unassigned hook stays null and nothing is served.
 */
object PartServeGate {
    /** Bytes of part [seq] of transfer [tid]; null when this node does not hold it. */
    var read: (suspend (tid: String, seq: Int) -> ByteArray?)? = null

    /** Number of parts of transfer [tid]. */
    var total: (suspend (tid: String) -> Int)? = null
}
