package org.quaveto.evritro.data

import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.delay

/** Stores encrypted bytes under <root>/<owner>/<name>.dat.
 *  Files are ALWAYS written encrypted. Reads transparently also handle the legacy plain
 *  format, lazily re-encrypting it on read. The key is per profile (pid).
 *  [fallback] lets a profile keep READING files stored under fallback/<owner>;
 *  nothing new is ever written there. */
class FileMediaFiles(
    private val root: File,
    private val fallback: File? = null,
    private val pid: String = "root",
) : MediaFiles {

    // Resolved lazily on first use and cached until reloadKey().
    private var keyCache: ByteArray? = null

    private val key: ByteArray
        get() = keyCache ?: MediaCipher.keyFor(pid).also { keyCache = it }

    /** Drop the cached key so the next access re-resolves it via [MediaCipher.keyFor]. */
    fun reloadKey() { keyCache = null }

    private fun dir(owner: String) = File(root, owner)
    /**
     * A copy under root shadows the same name under fallback, so once a name is written, the
     * fallback copy is no longer read.
     */
    private fun encFile(owner: String, name: String) =
        File(dir(owner), "$name.dat").takeIf { it.isFile }
            ?: fallback?.let { File(File(it, owner), "$name.dat") }?.takeIf { it.isFile }
    private fun legacyFile(owner: String, name: String) =
        File(dir(owner), name).takeIf { it.isFile }
            ?: fallback?.let { File(File(it, owner), name) }?.takeIf { it.isFile }

    override fun write(owner: String, name: String, bytes: ByteArray) {
        val d = dir(owner).apply { mkdirs() }
        writeAtomic(File(d, "$name.dat"), MediaCipher.encrypt(key, bytes))
        // Only the plain copy under root is removed here; a plain copy under fallback is left in
        // place.
        File(d, name).takeIf { it.isFile }?.delete()   // drop a legacy plain copy if one existed
    }

    /** Encrypted file → decrypt; none → read legacy plain file as-is, re-encrypt it into [root]
     *  and delete the plain copy. Returns null if neither exists. */
    override fun read(owner: String, name: String): ByteArray? {
        // The encrypted copy always wins over a legacy one, so a stale plain file is ignored once
        // the .dat exists.
        encFile(owner, name)?.let { return MediaCipher.decrypt(key, it.readBytes()) }
        val legacy = legacyFile(owner, name) ?: return null
        // If reading the plain file fails, any encrypted copy is tried instead; the plain file is
        // deleted wherever it was found, including under fallback.
        return runCatching { legacy.readBytes() }
            .onSuccess { write(owner, name, it); legacy.delete() }  // lazy migrate
            .getOrElse { encFile(owner, name)?.let { MediaCipher.decrypt(key, it.readBytes()) } }
    }

    /** Size of the DECRYPTED content without decrypting: reads only the 8-byte header
     *  and lets [MediaCipher] derive the plain size from it. Legacy/plain files have no
     *  header → real file length. */
    override fun size(owner: String, name: String): Long? {
        encFile(owner, name)?.let { f ->
            val h = ByteArray(8)
            // read() returns -1 on an empty file, so an empty or truncated .dat yields null rather
            // than a size.
            val n = RandomAccessFile(f, "r").use { it.read(h) }
            return if (n == h.size) MediaCipher.plainSizeOf(h) else null  // short header → unknown
        }
        return legacyFile(owner, name)?.length()   // legacy plain copy
    }

    /**
     * Only removes copies under root; fallback copies remain readable afterwards.
     */
    override fun delete(owner: String, name: String) {
        File(dir(owner), "$name.dat").delete()
        File(dir(owner), name).delete()
    }

    override fun deleteOwner(owner: String) {
        dir(owner).deleteRecursively()
    }

    /**
     * Lists root only. "a.dat" and a legacy "a" collapse to the single name "a".
     */
    override fun list(owner: String): List<String> =
        dir(owner).listFiles().orEmpty()
            .filter { it.isFile && !it.name.endsWith(".tmp") }
            .map { it.name.removeSuffix(".dat") }
            .distinct()

    /**
     * Eagerly migrate every plaintext file under [root] by reading each one
     * (reading a legacy file re-writes it encrypted via [write]).
     * Files ending in .dat or .tmp are skipped. Pauses [delayPerFileMs] between files.
     *
     * @param onProgress (current, total) callback for UI feedback
     * @return number of legacy files found
     */
    suspend fun migrateAllLegacy(
        delayPerFileMs: Long = 0L,
        onProgress: (Int, Int) -> Unit = { _, _ -> },
    ): Int {
        // Scans only root; legacy files under fallback are migrated one by one when read.
        val legacyFiles: List<Pair<String, String>> =
            root.listFiles().orEmpty()
                .filter { it.isDirectory }
                .flatMap { ownerDir ->
                    ownerDir.listFiles().orEmpty()
                        .filter {
                            it.isFile && !it.name.endsWith(".dat") && !it.name.endsWith(".tmp")
                        }
                        .map { ownerDir.name to it.name }
                }

        legacyFiles.forEachIndexed { index, (owner, fileName) ->
            read(owner, fileName)   // read + lazy re-write encrypted
            onProgress(index + 1, legacyFiles.size)
            // No pause after the last file, so the return is not delayed.
            if (delayPerFileMs > 0 && index < legacyFiles.lastIndex) {
                delay(delayPerFileMs)
            }
        }
        return legacyFiles.size
    }

    /**
     * Delete all leftover .tmp files in every owner directory under [root].
     */
    fun cleanupTmp() {
        root.listFiles().orEmpty().filter { it.isDirectory }.forEach { ownerDir ->
            ownerDir.listFiles().orEmpty()
                .filter { it.isFile && it.name.endsWith(".tmp") }
                .forEach { it.delete() }
        }
    }
}
