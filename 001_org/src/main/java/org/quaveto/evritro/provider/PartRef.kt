package org.quaveto.evritro.provider

/**
 * Reference to one sub-part of a media transfer, as carried in the payload of a `content_part`
 * event: transfer id [tid], part [seq] of [total]. Encoded as `tid|seq|total`, so the events of
 * one transfer are found by the payload prefix [prefix].
 */
data class PartRef(val tid: String, val seq: Int, val total: Int) {
    fun encode(): String = "$tid$SEP$seq$SEP$total"

    companion object {
        private const val SEP = "|"

        /** Payload prefix of every part of transfer [tid]. */
        fun prefix(tid: String): String = "$tid$SEP"

        /** The reference in [payload]; null when it is not `tid|seq|total`. */
        fun decode(payload: String): PartRef? {
            val parts = payload.split(SEP)
            if (parts.size != 3 || parts[0].isEmpty()) return null
            val seq = parts[1].toIntOrNull() ?: return null
            val total = parts[2].toIntOrNull() ?: return null
            return PartRef(parts[0], seq, total)
        }
    }
}
