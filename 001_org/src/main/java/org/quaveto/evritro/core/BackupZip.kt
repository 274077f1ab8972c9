/*
 * Builds and restores backup zip archives of app data, either plain or AES-encrypted with Zip4j,
 * and answers incremental-sync questions. On export, backupEntries pairs a database dump of
 * legacy-format text files with filtered disk files. zipAppData or zipAppDataSecured then writes
 * the dump entries first and the disk files second, reporting progress after each entry. On
 * import, entries are read through either stream into importEntries, which filters them by
 * category and identity, hands store-format files to importLegacyFile and writes the rest under
 * the store directory. The manifest, cursor and message-id helpers, together with syncStateHash,
 * feed syncHasNews, which decides whether there is anything to send to a requester.
 */
package org.quaveto.evritro.core

import java.io.File
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod

import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.data.sharedDbStore

/**
 * The raw values of these keys feed syncStateHash in this order, so a hash computed with a
 * different list or order will not match.
 */
private val SYNC_STATE_KEYS = listOf("interests_out", "interests_in", "msg_reactions", "public_likes_out", "media_likes_out")

fun zipAppData(
    out: java.io.OutputStream,
    onProgress: (Float) -> Unit,
    onTotal: (Long) -> Unit = {},
    includeFile: (String) -> Boolean = { !it.startsWith("kv_paid_") },
    skipExisting: Set<String> = emptySet(),
    messagesSince: Map<String, Long> = emptyMap(),
    onlyMsgIds: Map<String, Set<String>>? = null,
    maxDiskBytes: Long = Long.MAX_VALUE,
    storedZip: Boolean = false,
    store: DbLocalStore = sharedDbStore,
) {
    val (dump, diskFiles) = backupEntries(store, includeFile, skipExisting, messagesSince, onlyMsgIds, maxDiskBytes)
    // Clamped to 1 so the progress division never divides by zero when nothing is backed up.
    val total = (dump.size + diskFiles.size).coerceAtLeast(1)
    // The dump part counts string characters, which equals encoded bytes only for ASCII text; disk
    // files count by File.length().
    onTotal(dump.values.sumOf { it.length.toLong() } + diskFiles.sumOf { it.first.length() })
    var i = 0
    ZipOutputStream(out).use { zip ->
        dump.forEach { (name, content) ->
            val bytes = content.encodeToByteArray()
            // A STORED entry needs its size and CRC before any data is written, so both are
            // computed from the in-memory bytes; otherwise the entry uses the stream's default
            // DEFLATED method.
            zip.putNextEntry(if (storedZip) storedEntry(name, bytes.size.toLong(), crcOf(bytes)) else ZipEntry(name))
            zip.write(bytes)
            zip.closeEntry()
            onProgress((++i).toFloat() / total)
        }
        diskFiles.forEach { (f, rel) ->
            if (storedZip) {
                // In stored mode each disk file is read twice, once for the CRC and once for the
                // copy.
                zip.putNextEntry(storedEntry(rel, f.length(), crcOf(f)))
            } else {
                // The level is set for every entry because it stays on the stream; for example
                // "media/a.bin" is written uncompressed because of its prefix, while "notes.txt"
                // uses the default level.
                zip.setLevel(if (isCompressedMedia(rel)) Deflater.NO_COMPRESSION else Deflater.DEFAULT_COMPRESSION)
                zip.putNextEntry(ZipEntry(rel))
            }
            f.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
            onProgress((++i).toFloat() / total)
        }
    }
    // Sent even when there were no entries, in which case the loops reported nothing.
    onProgress(1f)
}

/**
 * STORED entries must carry size, compressedSize and crc before putNextEntry, and compressedSize
 * equals size because nothing is compressed.
 */
private fun storedEntry(name: String, size: Long, crc: Long) = ZipEntry(name).apply {
    method = ZipEntry.STORED
    this.size = size
    compressedSize = size
    this.crc = crc
}

private fun crcOf(bytes: ByteArray) = CRC32().apply { update(bytes) }.value

private fun crcOf(f: File): Long {
    val crc = CRC32()
    // Reads in 64 KiB chunks, so a large media file need not fit in memory.
    val buf = ByteArray(65536)
    f.inputStream().use {
        while (true) {
            val n = it.read(buf)
            if (n <= 0) break
            crc.update(buf, 0, n)
        }
    }
    return crc.value
}

/**
 * Names paths that are never backed up: caches, backups, logs, the lock file, profiles, keys,
 * database files and migration markers.
 */
private fun isTransientPath(rel: String): Boolean =
    rel.startsWith("cache/") || rel.startsWith("backups/") ||
        rel.startsWith("desktop.log") || rel == "instance.lock" || rel.endsWith(".AppImage") ||
        rel.endsWith(".log") || rel.startsWith("profiles/") ||
        rel.startsWith("keys/") || rel == "db.version" || isDbFile(rel) || rel.endsWith(".pre-db") ||
        rel.endsWith(".migrated") ||
        rel.startsWith("kcef-") || rel == "window.props"

/**
 * Only top-level names count: "evritro.db-wal" matches, but "media/evritro.db" does not.
 */
fun isDbFile(rel: String) = !rel.contains('/') && rel.startsWith("evritro.db")

// Už komprimovaná média se znovu nekomprimují.
private fun isCompressedMedia(rel: String): Boolean {
    val l = rel.lowercase()
    return l.startsWith("media/") || l.startsWith("tiles/") || l.endsWith(".jpg") || l.endsWith(".jpeg") ||
        l.endsWith(".png") || l.endsWith(".mp4") || l.endsWith(".webp") || l.endsWith(".zip")
}

// Manifesty pro inkrementální sync: média, která mám, a nejnovější čas zprávy pro každý chat.
fun localMediaManifest(store: DbLocalStore = sharedDbStore): List<String> = store.mediaManifest()

/**
 * Produces one "peer|timestamp" line per chat, holding the newest message time for that peer.
 */
fun localMessageCursor(): List<String> =
    sharedDbStore.newestMessageTsByPeer().map { (peer, ts) -> "$peer|$ts" }

// "peer|id1,id2,…" pro každý chat.
fun localMessageIds(): List<String> =
    sharedDbStore.msgIdsByPeer().map { (peer, ids) -> peer + "|" + ids.joinToString(",") }

fun parseMessageIds(lines: List<String>): Map<String, Set<String>> =
    lines.mapNotNull { line ->
        val peer = line.substringBefore("|", "")
        // Lines with nothing before the first '|' are dropped, and blank ids are removed:
        // "p1|a,,b" gives p1 to {a, b}, and "p1|" gives p1 to an empty set. If a peer appears
        // twice, toMap keeps the last line.
        if (peer.isBlank()) null else peer to line.substringAfter("|", "").split(",").filter { it.isNotBlank() }.toSet()
    }.toMap()

// ID, která máme lokálně, ale žadatel ne.
fun missingMessagesFor(requesterIds: Map<String, Set<String>>): Map<String, Set<String>> {
    // A LinkedHashMap keeps the store's peer order, and peers with nothing missing are left out,
    // so an empty result means the requester has every id.
    val out = LinkedHashMap<String, Set<String>>()
    sharedDbStore.msgIdsByPeer().forEach { (peer, ids) ->
        val missing = ids.toSet() - (requesterIds[peer] ?: emptySet())
        if (missing.isNotEmpty()) out[peer] = missing
    }
    return out
}

// Je co poslat? Nová média, změněný hash stavu lajků a reakcí, nebo zprávy, které žadatel nemá
// či jsou novější než jeho kurzor.
fun syncHasNews(have: Set<String>, since: Map<String, Long>, requesterIds: Map<String, Set<String>>? = null, stateHash: String? = null): Boolean {
    // When requesterIds is given, the id comparison decides the result and the timestamp cursor is
    // never consulted.
    if (localMediaManifest().any { it !in have }) return true
    if (stateHash != null && stateHash != syncStateHash()) return true
    if (requesterIds != null) return missingMessagesFor(requesterIds).isNotEmpty()
    val newest = sharedDbStore.newestMessageTsByPeer()
    if (newest.isEmpty()) return false
    // A peer missing from since counts as cursor 0, so any of its messages with a positive
    // timestamp is news.
    return newest.any { (peer, ts) -> ts > (since[peer] ?: 0L) }
}

fun syncStateHash(): String {
    val md = java.security.MessageDigest.getInstance("SHA-256")
    // Each key is followed by its value (an empty string if missing) and then a zero byte, which
    // keeps one value's bytes from running into the next key. The result is 64 lowercase hex
    // characters.
    SYNC_STATE_KEYS.forEach { k -> md.update(k.encodeToByteArray()); md.update((sharedDbStore.kvRaw(k) ?: "").encodeToByteArray()); md.update(0) }
    return md.digest().joinToString("") { "%02x".format(it) }
}

// Merge-import: přepisuje jen soubory zvolených kategorií, zbytek nechá být.
fun unzipAppData(
    input: java.io.InputStream,
    include: Set<BackupCategory>,
    onProgress: (Float) -> Unit,
    store: DbLocalStore = sharedDbStore,
    totalBytes: Long = -1L,
) {
    // Průběh podle skutečně čtených bajtů vstupu.
    ZipInputStream(ProgressInputStream(input, totalBytes, onProgress)).use { z ->
        importEntries({ z.nextEntry?.let { BackupEntry(it.name, it.isDirectory) } }, { z.readBytes() }, { z.copyTo(it) }, include, onProgress, store, byteProgress = totalBytes > 0L)
    }
}

private fun importEntries(next: () -> BackupEntry?, readAll: () -> ByteArray, copyTo: (java.io.OutputStream) -> Unit, include: Set<BackupCategory>, onProgress: (Float) -> Unit, store: DbLocalStore, byteProgress: Boolean = false) {
    // Protected files in TAKEOVER_LOCAL_ONLY are skipped if identity.key exists in the store
    // directory or the store pid is not "root".
    val identityHere = File(store.dir, "identity.key").exists() || store.pid != "root"
    var count = 0
    while (true) {
        val entry = next() ?: break
        if (entry.isDirectory) continue
        val name = entry.name.substringAfterLast('/')
        // Media entries are classified by their full path; every other entry is classified by its
        // bare file name.
        val categoryKey = if (entry.name.startsWith("media/")) entry.name else name
        if (backupCategoryOf(categoryKey) !in include) continue
        // Only top-level entries qualify. These go through the store's legacy importer instead of
        // being written to disk.
        val isStoreFile = '/' !in entry.name &&
            ((name.startsWith("chat_") && name.endsWith(".json")) ||
                (name.startsWith("profile_") && name.endsWith(".json")) ||
                (name.startsWith("kv_") && name.endsWith(".txt")) ||
                name in setOf("conversations.txt", "favs.txt", "bans.txt"))
        // Má-li zařízení vlastní identitu, její soubory se nepřepisují.
        if (identityHere && (name in TAKEOVER_LOCAL_ONLY || entry.name in TAKEOVER_LOCAL_ONLY)) {
            println("import: $name se nepřepisuje — zařízení má vlastní identitu")
            continue
        }
        if (isStoreFile) {
            val content = readAll().decodeToString()
            // A failed import of one file is swallowed, so the remaining entries still get
            // imported.
            runCatching { store.importLegacyFile(name, content) }
        } else {
            val target = store.fileTarget(entry.name)
            // Entries with no target, or whose canonical path falls outside the store directory,
            // are skipped without their data being read.
            if (target != null && target.canonicalPath.startsWith(store.dir.canonicalPath + File.separator)) {
                target.parentFile?.mkdirs()
                target.outputStream().use { copyTo(it) }
                if (name == "media.key") store.reloadMediaKey()  // načte nově importovaný klíč
            }
        }
        count++
        // Bez byte-progressu jen odhad podle počtu položek, který se blíží 1.
        if (!byteProgress) onProgress(count / (count + 20f))
    }
    onProgress(1f)
}

// Obsah zálohy: dump z databáze + soubory z disku, volitelně omezené na maxDiskBytes.
fun backupEntries(
    store: DbLocalStore,
    includeFile: (String) -> Boolean,
    skipExisting: Set<String>,
    messagesSince: Map<String, Long>,
    onlyMsgIds: Map<String, Set<String>>?,
    maxDiskBytes: Long,
): Pair<Map<String, String>, List<Pair<File, String>>> {
    // Dump keys pass through includeFile too, so the default filter drops kv_paid_ entries from
    // both the dump and the disk files.
    val dump = store.dumpAsLegacyFiles(messagesSince, onlyMsgIds).filterKeys(includeFile)
    val allFiles = store.diskFilesForBackup().asSequence()
        .filterNot { (_, rel) -> rel.startsWith("evritro.db") || rel.endsWith(".pre-db") || rel in dump }
        .filterNot { (_, rel) -> isTransientPath(rel) }
        .filter { (_, rel) -> includeFile(rel) }
        .filterNot { (f, rel) -> "$rel|${f.length()}" in skipExisting }
        .toList()
    val diskFiles = if (maxDiskBytes == Long.MAX_VALUE) allFiles else {
        // první soubor se vezme vždy, i když sám přesahuje limit
        val picked = ArrayList<Pair<File, String>>()
        var sum = 0L
        for (item in allFiles) {
            // The sum > 0 test always lets the first file through. With a limit of 100 and sizes
            // 40, 50, 30, it picks 40 and 50 and then stops. With sizes 150 and 10, it picks only
            // 150.
            if (sum > 0 && sum + item.first.length() > maxDiskBytes) break
            picked += item
            sum += item.first.length()
        }
        picked
    }
    return dump to diskFiles
}

// Šifrovaná záloha přes Zip4j AES-256. Prázdné heslo = obyčejný zip.
fun zipAppDataSecured(
    out: java.io.OutputStream,
    password: String,
    onProgress: (Float) -> Unit,
    store: DbLocalStore = sharedDbStore,
    includeFile: (String) -> Boolean = { !it.startsWith("kv_paid_") },
) {
    // A whitespace-only password also counts as blank and produces a plain archive with the
    // default sync parameters.
    if (password.isBlank()) return zipAppData(out, onProgress, includeFile = includeFile, store = store)
    // A secured export is always complete: no skip list, no message cursor and no size limit.
    val (dump, diskFiles) = backupEntries(store, includeFile, emptySet(), emptyMap(), null, Long.MAX_VALUE)
    val total = (dump.size + diskFiles.size).coerceAtLeast(1)
    var i = 0
    net.lingala.zip4j.io.outputstream.ZipOutputStream(out, password.toCharArray()).use { zip ->
        dump.forEach { (name, content) ->
            val bytes = content.encodeToByteArray()
            zip.putNextEntry(securedParams(name, stored = false, bytes.size.toLong()))
            zip.write(bytes); zip.closeEntry()
            onProgress((++i).toFloat() / total)
        }
        diskFiles.forEach { (f, rel) ->
            zip.putNextEntry(securedParams(rel, stored = isCompressedMedia(rel), f.length()))
            f.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
            onProgress((++i).toFloat() / total)
        }
    }
    onProgress(1f)
}

fun unzipAppDataSecured(
    input: java.io.InputStream,
    password: String,
    include: Set<BackupCategory>,
    onProgress: (Float) -> Unit,
    store: DbLocalStore = sharedDbStore,
    totalBytes: Long = -1L,
) {
    // A blank password reads the input as a plain zip through unzipAppData.
    if (password.isBlank()) return unzipAppData(input, include, onProgress, store, totalBytes)
    val stream = ProgressInputStream(input, totalBytes, onProgress)
    net.lingala.zip4j.io.inputstream.ZipInputStream(stream, password.toCharArray()).use { z ->
        importEntries({ z.nextEntry?.let { BackupEntry(it.fileName, it.isDirectory) } }, { z.readBytes() }, { z.copyTo(it) }, include, onProgress, store, byteProgress = totalBytes > 0L)
    }
}

/**
 * Every entry gets AES encryption with a 256-bit key; only the compression method varies.
 */
private fun securedParams(name: String, stored: Boolean, size: Long) = ZipParameters().apply {
    fileNameInZip = name
    isEncryptFiles = true
    encryptionMethod = EncryptionMethod.AES
    aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
    compressionMethod = if (stored) CompressionMethod.STORE else CompressionMethod.DEFLATE
    if (stored) {
        // u STORE musí být velikost položky známa předem
        entrySize = size
    }
}
