/*
 * Implements LocalStore over one SQLDelight database and moves every call onto the IO dispatcher,
 * so blocking database work stays off the caller's thread. Message, peer and profile access go
 * through the SqlMsgs, SqlPeers and SqlProfiles helpers, which share that one database, while
 * favorites call the generated queries directly.
 */
package org.quaveto.evritro.data

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.db.EvritroDb

// Local store backed by the SQLDelight database; each operation runs on the IO dispatcher.
@StabilityInferred(parameters = 0)
class DbLocalStore(ctx: Context) : LocalStore {

    /**
     * Everything persists in the "evritro.db" file, and the driver creates the schema when that
     * file is absent. Renaming the file starts from an empty database.
     */
    private val db = EvritroDb(AndroidSqliteDriver(EvritroDb.Schema, ctx, "evritro.db"))
    /**
     * All three helpers wrap the same db instance, so writes made through one are visible to the
     * others and to the direct favorite queries.
     */
    private val msgs = SqlMsgs(db)
    private val peerTable = SqlPeers(db)
    private val profiles = SqlProfiles(db)

    override suspend fun unfavorite(node: String) {
        withContext(Dispatchers.IO) {
            // Favorites are keyed by the pair of pid and node, so only the entry for the current
            // pid is removed.
            db.evritroQueries.removeFav(pid, node)
        }
    }

    override suspend fun favoriteIds(): Set<String> = withContext(Dispatchers.IO) {
        // toSet collapses any repeated ids returned by the query, so each favorite appears once.
        db.evritroQueries.favs(pid).executeAsList().toSet()
    }

    override suspend fun cacheProfile(profile: Profile) = withContext(Dispatchers.IO) {
        profiles.save(profile)
    }

    override suspend fun cachedProfile(node: String): Profile? = withContext(Dispatchers.IO) {
        // A deleted profile for "me" yields null, as if nothing were cached, while a deleted
        // profile for any other node is still returned with deleted set, leaving callers to check
        // that flag.
        profiles.load(node, true)?.let { p -> if (p.deleted && node == "me") null else p }
    }

    override suspend fun cachedProfileNodes(): List<String> = withContext(Dispatchers.IO) {
        profiles.nodes()
    }

    override suspend fun markProfileDeleted(node: String) = withContext(Dispatchers.IO) {
        profiles.delete(node)
    }
    override suspend fun restoreProfile(node: String) = withContext(Dispatchers.IO) {
        profiles.undelete(node)
    }

    override suspend fun latestIncomingTsByPeer(): Map<String, Long> = withContext(Dispatchers.IO) {
        msgs.latestIncomingByPeer()
    }

    override suspend fun upsertPeer(announce: Announce) = withContext(Dispatchers.IO) {
        peerTable.save(announce)
    }

    override suspend fun peer(node: String): Announce? = withContext(Dispatchers.IO) {
        peerTable.one(node)
    }

    override suspend fun peers(): List<Announce> = withContext(Dispatchers.IO) {
        peerTable.all()
    }

    override suspend fun peerIdTs(): Map<String, Long> = withContext(Dispatchers.IO) {
        peerTable.idTs()
    }
}
