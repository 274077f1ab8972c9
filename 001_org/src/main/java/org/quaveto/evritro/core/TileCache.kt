package org.quaveto.evritro.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

object TileCache {
    private val memory = LinkedHashMap<String, ByteArray>()
    private var memoryBytes = 0L
    private val lock = Mutex()
    private val inFlight = HashMap<String, CompletableDeferred<ByteArray?>>()

    /**
     * If the directory cannot be created, dir is null and the disk cache is skipped entirely.
     */
    private val dir: Path? = runCatching {
        Path(appDataDir(), TILE_DIR).also { SystemFileSystem.createDirectories(it) }
    }.getOrNull()

    private val diskLock = Mutex()
    private var diskBytes = -1L

    suspend fun tile(zoom: Int, col: Int, row: Int): ByteArray? {
        val key = "$zoom-$col-$row"
        // first = vlastní nové stahování, second = už běžící stahování jiného volajícího
        val claim: Pair<CompletableDeferred<ByteArray?>?, CompletableDeferred<ByteArray?>?> = lock.withLock {
            // Removing and reinserting moves the key to the end of the insertion order, so
            // eviction in remember drops the least recently read tiles first. This return leaves
            // tile and releases the lock.
            memory.remove(key)?.let {
                memory[key] = it
                return it
            }
            // Only the first caller for a key registers a deferred and downloads. Later callers
            // share its result instead of starting a duplicate request.
            inFlight[key]?.let { null to it }
                ?: CompletableDeferred<ByteArray?>().also { inFlight[key] = it }.let { it to null }
        }
        val running = claim.second
        if (running != null) {
            return try {
                running.await()
            } catch (e: CancellationException) {
                // This rethrows if this caller was itself cancelled. Only a cancelled foreign
                // download leads to the retry.
                currentCoroutineContext().ensureActive()
                // stahování jiného volajícího bylo zrušeno; sami jsme aktivní,
                // takže to zkusíme znovu.
                tile(zoom, col, row)
            }
        }
        val waiter = claim.first ?: return null
        var bytes: ByteArray? = null
        var ok = false
        return try {
            // stahování i práce s diskem mimo volající vlákno
            bytes = withContext(Dispatchers.Default) {
                readDisk(key)?.let { return@withContext it }
                val url = "$TILE_URL/$zoom/$col/$row.png"
                val downloaded = httpGetPage(url, TILE_BODY_LIMIT, TILE_USER_AGENT)?.bytes
                downloaded?.let { writeDisk(key, it) }
                println("tiles: $key ${if (downloaded == null) "selhalo" else "${downloaded.size} B"}")
                downloaded
            }
            // This is reached only if the block ended normally. An exception or cancellation
            // leaves ok false.
            ok = true
            (bytes)
        } finally {
            // NonCancellable: i když TENTO volající zruší spěch (rychlý scroll/zoom),
            // uložení do cache se musí dokončit, jinak ostatní, kdo sdílí stejné
            // stahování, nic nedostanou.
            withContext(NonCancellable) {
                lock.withLock {
                    bytes?.let { remember(key, it) }
                    // The key is removed under the same lock that stores the bytes. A caller
                    // arriving afterwards therefore finds the memory entry or starts a fresh
                    // download, never a finished deferred.
                    inFlight.remove(key)
                }
            }
            // čekající dostanou výsledek; při selhání zrušení, po kterém to zkusí sami znovu.
            if (ok) waiter.complete(bytes) else waiter.cancel()
        }
    }

    // předehřátí okolí pohledu: stáhne dlaždice do cache, aniž by je kdo hned vykresloval.
    // Při přesažení limitu počtu dlaždic se přeskakuje.
    suspend fun prefetch(zoom: Int, minX: Double, maxX: Double, minY: Double, maxY: Double) {
        // Coordinates are fractions of the map width. For example, zoom 3 gives scale 8, and minX
        // 0.3 gives column 2. The clamping keeps indices within 0..scale-1.
        val scale = 1 shl zoom
        val c0 = (minX * scale).toInt().coerceIn(0, scale - 1)
        val c1 = (maxX * scale).toInt().coerceIn(0, scale - 1)
        val r0 = (minY * scale).toInt().coerceIn(0, scale - 1)
        val r1 = (maxY * scale).toInt().coerceIn(0, scale - 1)
        // An 8 by 8 area of 64 tiles is fetched, while 65 or more fetches nothing.
        if ((c1 - c0 + 1) * (r1 - r0 + 1) > PREFETCH_MAX_TILES) return
        // Tiles are loaded one after another, because each call awaits its download.
        for (col in c0..c1) for (row in r0..r1) tile(zoom, col, row)
    }

    private fun remember(key: String, bytes: ByteArray) {
        memory[key] = bytes
        memoryBytes += bytes.size
        val it = memory.entries.iterator()
        while (memoryBytes > MEMORY_LIMIT && it.hasNext()) {
            memoryBytes -= it.next().value.size
            it.remove()
        }
    }

    private fun readDisk(key: String): ByteArray? {
        val root = dir ?: return null
        val path = Path(root, "$key$PNG")
        val bytes = runCatching {
            SystemFileSystem.source(path).buffered().use { it.readByteArray() }
        }.getOrNull() ?: return null
        // poškozený soubor (není PNG) se smaže a dlaždice se stáhne znovu.
        if (bytes.isPng()) return bytes
        // A failed delete is ignored, because the next download overwrites the file anyway.
        runCatching { SystemFileSystem.delete(path, false) }
        return null
    }

    private fun ByteArray.isPng(): Boolean = size >= PNG_SIGNATURE.size &&
        PNG_SIGNATURE.indices.all { this[it] == PNG_SIGNATURE[it] }

    private suspend fun writeDisk(key: String, bytes: ByteArray) {
        val root = dir ?: return
        val tmp = Path(root, "$key$TMP")
        val ok = runCatching {
            SystemFileSystem.sink(tmp).buffered().use { it.write(bytes) }
            // přejmenování přes polotovarový soubor: při pádu během zápisu nezůstane
            // v cache poškozená dlaždice, která by se opakovaně nevykreslovala.
            SystemFileSystem.atomicMove(tmp, Path(root, "$key$PNG"))
        }.isSuccess
        if (!ok) {
            runCatching { SystemFileSystem.delete(tmp, false) }
            return
        }
        diskLock.withLock {
            // A value of -1 means not yet measured, so the directory is scanned only on the first
            // successful write.
            if (diskBytes < 0) diskBytes = measureDisk(root)
            diskBytes += bytes.size
            // Trimming goes down to 3/4 of the limit, which is 48 MiB, so the next writes do not
            // immediately trim again.
            if (diskBytes > DISK_LIMIT) trimDisk(root)
        }
    }

    // celkové zabrané místo; .tmp zbytky po spadlém zápisu se tu rovnou uklidí
    // (trimDisk maže jen .png).
    private fun measureDisk(root: Path): Long = runCatching {
        var total = 0L
        for (entry in SystemFileSystem.list(root)) {
            val size = if (entry.name.endsWith(TMP)) {
                runCatching { SystemFileSystem.delete(entry, false) }
                0L
            } else {
                SystemFileSystem.metadataOrNull(entry)?.size ?: 0L
            }
            total += size
        }
        total
    }.getOrDefault(0L)

    // maže .png v abecedním pořadí, dokud zabrané místo neklesne na 3/4 limitu.
    private fun trimDisk(root: Path) {
        val files = runCatching {
            SystemFileSystem.list(root).filter { it.name.endsWith(PNG) }.sortedBy { it.name }
        }.getOrNull() ?: return
        for (f in files) {
            if (diskBytes <= DISK_LIMIT * 3 / 4) break
            val size = SystemFileSystem.metadataOrNull(f)?.size ?: 0L
            if (runCatching { SystemFileSystem.delete(f, false) }.isSuccess) diskBytes -= size
        }
        println("tiles: disk trimmed to $diskBytes B")
    }

    private const val TILE_DIR = "tiles"
    private const val PNG = ".png"
    private const val TMP = ".tmp"
    private const val TILE_URL = "https://tile.openstreetmap.org"
    private const val TILE_BODY_LIMIT = 512 * 1024
    private const val TILE_USER_AGENT = "EvriTro/1.0 (https://tiles-client.example)"
    private const val MEMORY_LIMIT = 24L * 1024 * 1024
    private const val DISK_LIMIT = 64L * 1024 * 1024
    // nad tolik dlaždic v jednom předehřátí se nestahuje nic.
    private const val PREFETCH_MAX_TILES = 64
    // hlavička PNG souboru
    private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
}
