package org.quaveto.evritro.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.ParkedProfile
import org.quaveto.evritro.db.EvritroDb

internal const val TAG = "profile"

/**
 * Lokální úložiště profilů nad SQLDelight databází [EvritroDb].
 */
class DbLocalStore(
    pidOverride: String? = null
) : LocalStore {

    private val db: EvritroDb
    val pid: String
    private val mediaRoot: File
    private val keysDir: File

    override suspend fun parkProfile(key: String, node: String, name: String, avatar: ByteArray?): Boolean =
        withContext(Dispatchers.IO) {
            // This writes into the current profile's own slot, keyed by pid, not by the passed
            // key.
            db.evritroQueries.setSlotMeta(name, key, pid)
            db.evritroQueries.setSlotParked(System.currentTimeMillis(), pid)
            println("$TAG: ${pid} ($name) zaparkován")
            true
        }

    override suspend fun setProfileDeleted(pid: String, deleted: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                db.evritroQueries.setSlotDeleted(if (deleted) 1 else 0, pid)
                true
            }
                .onFailure { println("$TAG: příznak deleted u $pid selhal: $it") }
                .getOrDefault(false)
        }

    override suspend fun parkedProfiles(): List<ParkedProfile> =
        withContext(Dispatchers.IO) {
            // The current profile is excluded. Unreadable slots are skipped rather than failing
            // the whole list. The newest parked profile comes first.
            db.evritroQueries.allSlots().executeAsList()
                .filter { it.pid != pid }
                .mapNotNull { slot ->
                    runCatching { readSlot(slot.pid) }
                        .onFailure { println("$TAG: čtení ${slot.pid} selhalo: $it") }
                        .getOrNull()
                }
                .sortedByDescending { it.parkedAt }
        }

    private fun readSlot(otherPid: String): ParkedProfile? {
        val slot = db.evritroQueries.slotByPid(otherPid).executeAsOneOrNull() ?: return null
        val otherFiles = FileMediaFiles(ProfileDirs.mediaRoot(otherPid), ProfileDirs.mediaRoot("root"), otherPid)
        val me = SqlProfiles(otherPid, db, otherFiles).load("me", false)
        // A blank name in both the profile and the slot drops the profile from the list. This
        // applies to fresh import slots until a name is written.
        val name = me?.displayName?.takeIf { it.isNotBlank() } ?: slot.name
        if (name.isBlank()) return null
        // bez veřejného klíče v profilu ani ve slotu slouží jako klíč samotný PID
        val key = me?.pubKey?.takeIf { it.isNotBlank() } ?: slot.key.ifBlank { otherPid }
        val avatar = me?.photos?.firstOrNull()?.id?.let { otherFiles.read(MediaOwner.profile("me"), it) }
        // The node is always empty here. A deleted flag is any non-zero value, matching the 1/0
        // written by setProfileDeleted.
        return ParkedProfile(key, "", otherPid, name, slot.parked_at, slot.deleted != 0L, avatar)
    }

    /** PID zaparkovaného profilu podle klíče (nebo přímo podle předaného PID). */
    internal fun resolvePid(key: String): String? {
        val slots = db.evritroQueries.allSlots().executeAsList()
        // An exact PID match wins first and may be the current profile. The key search below skips
        // it.
        slots.firstOrNull { it.pid == key }?.let { return it.pid }
        return slots
            .filter { it.pid != pid }
            .firstOrNull { slot -> runCatching { readSlot(slot.pid)?.key == key }.getOrDefault(false) }
            ?.pid
    }

    override suspend fun switchToParked(
        key: String,
        currentKey: String,
        currentNode: String,
        currentName: String,
        currentAvatar: ByteArray?
    ): Boolean = withContext(Dispatchers.IO) {
        switchToParkedBody(key, currentKey, currentName)
    }

    override suspend fun newProfileForImport(): LocalStore? = withContext(Dispatchers.IO) {
        runCatching {
            val newPid = ProfileDirs.newPid()
            // The slot starts with a blank name and key. readSlot then uses the PID as the key.
            db.evritroQueries.upsertSlot(newPid, "", "", System.currentTimeMillis(), 0, 0)
            ProfileDirs.mediaRoot(newPid).mkdirs()
            ProfileDirs.keysDir(newPid).mkdirs()
            println("$TAG: nový profil $newPid pro import")
            DbLocalStore(newPid)
        }
            .onFailure { println("$TAG: založení profilu selhalo: $it") }
            .getOrNull()
    }

    override suspend fun importTransfer(
        data: ByteArray,
        include: Set<BackupCategory>,
        onProgress: (Float) -> Unit
    ): Boolean = withContext(Dispatchers.IO) {
        importTransferBody(data, include, onProgress)
    }
}
