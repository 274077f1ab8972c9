package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import org.quaveto.evritro.core.isDbFile
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.db.createEvritroDriver

class DbLocalStore : LocalStore {
    private val dir: File = ProfileDirs.root()
    internal val db: EvritroDb
    val pid: String
    private val mediaRoot: File
    private val keysDir: File
    private val files: FileMediaFiles

    /**
     * Clearing and setting happen in one transaction, so at most this pid ends up marked active;
     * any failure is logged and reported as false.
     */
    override suspend fun activate(): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            db.evritroQueries.transaction {
                db.evritroQueries.clearActiveSlot()
                db.evritroQueries.setActiveSlot(pid)
            }
            true
        }.onFailure { println("profile: aktivace $pid selhala: $it") }.getOrDefault(false)
    }

    fun reloadMediaKey() = files.reloadKey()
    fun fileTarget(rel: String): File? {
        val clean = rel.trimStart('/')
        // Any "..", even inside a single name, rejects the path, so it cannot climb out of the
        // profile directory.
        if (".." in clean) return null
        return when {
            clean.startsWith("media/") -> {
                val inner = clean.removePrefix("media/")
                // The root profile does not accept files inside other profiles' media directories.
                if (pid == "root" && inner.substringBefore('/').startsWith("p") &&
                    inner.substringBefore('/').length == 17 && '/' in inner
                ) null else File(mediaRoot, inner)
            }
            // Keys, the profile registry and database files are never writable through this path.
            clean.startsWith("keys/") || clean.startsWith("profiles/") -> null
            isDbFile(clean) -> null
            '/' in clean -> if (pid == "root") File(dir, clean) else null
            else -> File(keysDir, clean)
        }
    }

    /**
     * Returns each file with its backup-relative path using "/" separators; media entries are
     * prefixed "media/".
     */
    fun diskFilesForBackup(): List<Pair<File, String>> {
        val out = mutableListOf<Pair<File, String>>()
        if (mediaRoot.isDirectory)
            mediaRoot.walkTopDown().filter { it.isFile }.forEach { f ->
                val rel = f.relativeTo(mediaRoot).invariantSeparatorsPath
                // The root profile skips the media directories of other profiles.
                if (pid == "root" && '/' in rel &&
                    rel.substringBefore('/').startsWith("p") && rel.substringBefore('/').length == 17
                ) return@forEach
                out += f to "media/$rel"
            }
        if (pid == "root") {
            dir.listFiles().orEmpty().filter { it.isFile }.forEach { out += it to it.name }
            dir.listFiles().orEmpty().filter {
                it.isDirectory && it.name !in setOf("media", "keys", "profiles")
            }.forEach { d -> d.walkTopDown().filter { it.isFile }.forEach { out += it to it.relativeTo(dir).invariantSeparatorsPath } }
        } else keysDir.listFiles().orEmpty().filter { it.isFile }.forEach { out += it to it.name }
        return out
    }

    /**
     * Lists each media entry as "path|size", e.g. "media/a/b.jpg|2048".
     */
    fun mediaManifest(): List<String> = diskFilesForBackup()
        .filter { it.second.startsWith("media/") }
        .map { (file, rel) -> "$rel|${file.length()}" }

    private fun migrateLegacySlotDirs() {
        val slots = ProfileDirs.legacySlotDirs()
        if (slots.isEmpty()) return
        // The migration runs on a daemon thread so startup does not wait. A failing slot is logged
        // and the remaining slots still run.
        Thread({
            slots.forEach { slotDir ->
                runCatching { migrateLegacySlotDir(slotDir) }
                    .onFailure { println("profile: přenos slotu ${slotDir.name.take(10)} do DB selhal: $it") }
            }
            File(File(dir, "profiles"), "active").delete()
        }, "legacy-slot-migration").apply { isDaemon = true }.start()
    }

    private fun migrateLegacySlotDir(slotDir: File) {
        val newPid = ProfileDirs.newPid()
        val slotDb = File(slotDir, "evritro.db")
        // Legacy slot databases stored all their data under pid "root".
        val oldPid = "root"
        val srcDriver = createEvritroDriver(slotDb.absolutePath, dbDriverContext())
        var copied = 0
        var meName = ""
        try {
            val src = EvritroDb(srcDriver)
            val srcFiles = FileMediaFiles(File(slotDir, "media"), ProfileDirs.mediaRoot(oldPid), oldPid)
            val dstFiles = FileMediaFiles(ProfileDirs.mediaRoot(newPid), ProfileDirs.mediaRoot(oldPid), newPid)
            val srcMsgs = SqlMsgs(oldPid, src, srcFiles)
            val dstMsgs = SqlMsgs(newPid, db, dstFiles)
            val srcProfiles = SqlProfiles(oldPid, src, srcFiles)
            val dstProfiles = SqlProfiles(newPid, db, dstFiles)
            val convos = src.evritroQueries.convos(oldPid).executeAsList()
            (convos + src.evritroQueries.msgPeers(oldPid).executeAsList()).distinct().forEach { peer ->
                db.evritroQueries.transaction {
                    srcMsgs.chatBetween(peer).forEach { msg ->
                        dstMsgs.insert(msg)
                        copied++
                    }
                }
            }
            db.evritroQueries.transaction {
                convos.forEach { other ->
                    runCatching { srcProfiles.load(other, false) }.getOrNull()?.let { dstProfiles.save(it) }
                }
                srcProfiles.load("me", false)?.let(dstProfiles::save)
            }
            val me = dstProfiles.load("me", false)
            meName = me?.displayName.orEmpty()
            db.evritroQueries.upsertSlot(
                newPid, meName, me?.pubKey.orEmpty(),
                slotDb.lastModified(), slotDb.lastModified(), 0
            )
        } catch (e: Throwable) {
            // The source driver is closed before rethrowing, so a failed slot does not leave the
            // file open.
            runCatching { srcDriver.close() }
            throw e
        }
        runCatching { srcDriver.close() }
        File(slotDir, "profile.key").takeIf { it.isFile }?.let { old ->
            old.copyTo(ProfileDirs.profileKeyFile(newPid).apply { parentFile?.mkdirs() }, overwrite = true)
        }
        File(slotDir, "media").takeIf { it.isDirectory }?.let { old ->
            val dst = ProfileDirs.mediaRoot(newPid)
            // Existing media at the destination is never overwritten; the old folder is then left
            // in place.
            if (!dst.exists()) old.renameTo(dst)
        }
        slotDir.renameTo(File(slotDir.parentFile, "${slotDir.name}.migrated"))
        println("profile: starý slot ${slotDir.name.take(10)} (${meName}) přelit do DB jako $newPid — $copied zpráv")
    }
}
