/*
 * Stores and reads back assembled content cells for one profile, addressed by collection and key,
 * with every query scoped by the profile id given at construction. Writes go through upsert, and
 * reads map stored rows back into AssembledContent through the private decode.
 */
package org.quaveto.evritro.data

import org.quaveto.evritro.db.Content
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.provider.AssembledContent

/** The assembled content store of one profile. */
class SqlContent(
    private val pid: String,
    private val db: EvritroDb,
) {
    /** Upsert one (col, key) cell. */
    fun upsert(c: AssembledContent) {
        // The complete flag is stored as 1 or 0; decode reads any nonzero value back as true.
        db.evritroQueries.upsertContent(
            pid,
            c.col,
            c.key,
            c.peer,
            c.data,
            if (c.complete) 1L else 0L,
            c.updatedTs,
        )
    }

    fun byKey(col: String, key: String): AssembledContent? =
        db.evritroQueries.contentByKey(pid, col, key).executeAsOneOrNull()?.decode()

    fun of(col: String): List<AssembledContent> =
        db.evritroQueries.contentFor(pid, col).executeAsList().map { it.decode() }

    fun incomplete(): List<AssembledContent> =
        db.evritroQueries.incompleteContent(pid).executeAsList().map { it.decode() }

    fun delete(col: String, key: String) {
        db.evritroQueries.deleteContent(pid, col, key)
    }

    private fun Content.decode() = AssembledContent(col, key, peer, data_, complete != 0L, updated_ts)
}
