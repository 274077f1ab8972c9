package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.db.EvritroDb

/**
 * [LocalStore] backed by the SQLDelight database; every query runs on the IO dispatcher.
 */
class DbLocalStore(
    val db: EvritroDb,
    private val msgs: SqlMsgs
) : LocalStore {

    /**
     * Switching to Dispatchers.IO keeps the blocking SQLDelight calls off the caller's thread, so
     * these functions can be called from the main dispatcher.
     */
    override suspend fun message(peer: String, msgId: String): ChatMsg =
        withContext(Dispatchers.IO) {
            msgs.one(peer, msgId, true)
        }

    override suspend fun deleteMessage(peer: String, msgId: String) {
        withContext(Dispatchers.IO) { msgs.delete(peer, msgId) }
    }

    override suspend fun softDeleteMessage(peer: String, msgId: String) {
        withContext(Dispatchers.IO) { msgs.markDeleted(peer, msgId) }
    }

    override suspend fun replaceMessage(peer: String, msg: ChatMsg) {
        withContext(Dispatchers.IO) { msgs.save(peer, msg) }
    }

    override suspend fun deleteConversation(peer: String) {
        withContext(Dispatchers.IO) { msgs.deleteConversation(peer) }
    }

    override suspend fun softDeleteConversation(peer: String) {
        withContext(Dispatchers.IO) { msgs.softDeleteConversation(peer) }
    }

    override suspend fun undeleteMessage(peer: String, msgId: String) {
        withContext(Dispatchers.IO) { msgs.undelete(peer, msgId) }
    }

    /**
     * Like the ban and key-value queries, this is scoped by pid rather than by any argument.
     */
    override suspend fun conversations(): List<String> = withContext(Dispatchers.IO) {
        db.evritroQueries.convos(pid).executeAsList()
    }

    override suspend fun ban(node: String) {
        withContext(Dispatchers.IO) { db.evritroQueries.addBan(pid, node) }
    }

    override suspend fun unban(node: String) {
        withContext(Dispatchers.IO) { db.evritroQueries.removeBan(pid, node) }
    }

    /**
     * toSet drops duplicate rows, and callers should not rely on the query's row order.
     */
    override suspend fun bannedIds(): Set<String> = withContext(Dispatchers.IO) {
        db.evritroQueries.bans(pid).executeAsList().toSet()
    }

    override suspend fun putValue(key: String, value: String) {
        withContext(Dispatchers.IO) { db.evritroQueries.putKv(pid, key, value) }
    }
}
