package org.quaveto.evritro.provider

import org.quaveto.evritro.data.LocalStore

/**
 * Reassembles a media object from its received sub-parts: finds the
 * `content_part` refs for the object id, requires all parts `0..total-1` to
 * be present, and concatenates their bytes in seq order. Returns null while
 * any part is still missing.
 */
class MediaObjectAssembler(
    private val store: LocalStore
) : EventAssembler<ByteArray> {

    override suspend fun assemble(key: String): ByteArray? {
        // The prefix query may match other ids, so only exact tid matches are kept.
        val refs = store.eventsFor("content_part", PartRef.prefix(key))
            .mapNotNull { it.payload?.let(PartRef::decode) }
            .filter { it.tid == key }
        val total = refs.firstOrNull()?.total ?: return null
        val have = refs.map { it.seq }.toSet()
        // A total of 3 needs exactly seqs {0, 1, 2}. Any missing or extra seq gives null.
        if (have != (0 until total).toSet()) return null
        // Missing bytes for a listed part also give null.
        val parts = (0 until total).map { store.readPart(key, it) ?: return null }
        val out = ByteArray(parts.sumOf { it.size })
        var off = 0
        for (p in parts) {
            p.copyInto(out, off)
            off += p.size
        }
        return out
    }
}
