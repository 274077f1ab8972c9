package org.quaveto.evritro.data

/**
 * File names of the parts of a media blob.
 *
 * A part is identified by the transfer it belongs to and its index within
 * that transfer.
 */
object PartFiles {

    /** File owner/id of the part space. */
    const val OWNER = "parts"

    /** Owner/id of a blob's reassembled bytes. */
    const val ASSEMBLED_OWNER = "content"

    /** File id of one part. */
    fun name(transfer: String, seq: Int): String = "$transfer.p$seq"

    /** Id prefix shared by every part of one transfer. */
    fun prefix(transfer: String): String = "$transfer.p"
}
