package org.quaveto.evritro.core

import kotlin.io.encoding.Base64
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.quaveto.evritro.data.createLocalStore

/**
 * Cache náhledů odkazů (titulek, obrázek, favicon, cílová url) v paměti a v LocalStore.
 *
 * [load] nejdřív hledá v paměti, pak ve skladu a teprve potom náhled stahuje
 * (`scrapeLinkPreview`); hotový výsledek uloží do skladu.
 */
object LinkPreviews {

    /** Zvýší se při každém [retryFailed]. */
    val version = MutableStateFlow(0)

    private val mem = mutableMapOf<String, LinkPreview?>()
    private val lock = Mutex()

    private fun key(url: String): String {
        // 64bitový polynomiální hash URL (základ 31).
        var h = 1125899906842597L
        // Overflow wraps; a negative hash gives a '-' in the key.
        for (c in url) h = h * 31 + c.code
        return "linkprev7_" + h.toString(16)
    }

    private const val MAX_CACHED_IMAGE = 512 * 1024 // obrázky nad tuto velikost do skladu neukládáme
    private const val MAX_ATTEMPTS = 5 // počet pokusů o stažení náhledu

    /** Vrátí náhled odkazu z paměti, ze skladu, nebo ho stáhne. */
    suspend fun load(url: String): LinkPreview? {
        // This checks presence rather than a non-null value, so a stored failure (null) is
        // returned without fetching again.
        lock.withLock { if (url in mem) return mem[url] }

        // The lock is not held while reading the store or fetching, so concurrent loads of one URL
        // may each fetch.
        val store = createLocalStore()
        // Formát: url \n titulek \n image(base64) \n favicon(base64) \n finalUrl; chybí-li finalUrl,
        // použije se zadané url.
        val cached = store.getValue(key(url))?.let { raw ->
            val parts = raw.split("\n", limit = 5)
            // The key is a hash that can collide, so a record whose first field is another URL is
            // ignored; fewer than three fields also counts as a miss.
            if (parts.size >= 3 && parts[0] == url) {
                val finalUrl = parts.getOrNull(4)?.takeIf { it.isNotEmpty() } ?: url
                LinkPreview(
                    url = finalUrl,
                    title = parts[1],
                    image = parts[2].takeIf { it.isNotEmpty() }
                        ?.let { runCatching { Base64.decode(it) }.getOrNull() },
                    favicon = parts.getOrNull(3)?.takeIf { it.isNotEmpty() }
                        ?.let { runCatching { Base64.decode(it) }.getOrNull() },
                )
            } else {
                null
            }
        }
        if (cached != null) {
            lock.withLock { mem[url] = cached }
            return cached
        }

        var preview: LinkPreview? = null
        for (attempt in 1..MAX_ATTEMPTS) {
            // Výjimku ze stahování chytáme; neúspěšný pokus se opakuje.
            val result = runCatching { scrapeLinkPreview(url) }
            preview = result.getOrNull()
            if (preview != null) break
            // Do logu jde důvod každého neúspěšného pokusu.
            val reason = result.exceptionOrNull()?.message ?: "stránka bez titulku i obrázku / HTTP chyba"
            println("linkpreview: $url pokus $attempt/$MAX_ATTEMPTS bez náhledu ($reason)")
            // Waits are 400, 800, 1200 and 1600 ms, 4 s in all, with none after the last attempt.
            if (attempt < MAX_ATTEMPTS) delay(400L * attempt) // prodleva před dalším pokusem
        }

        lock.withLock { mem[url] = preview } // i neúspěch (null) zůstává v paměti, dokud ho [retryFailed] nesmaže

        // Do skladu ukládáme jen hotové náhledy; selhání a náhledy s čekajícím obrázkem se příště stáhnou znovu.
        if (preview != null && !preview.imagePending) {
            // An oversized image is written as an empty field and so reads back as null.
            val image = preview.image
                ?.takeIf { it.size <= MAX_CACHED_IMAGE }
                ?.let { Base64.encode(it) }
                ?: ""
            val favicon = preview.favicon
                ?.takeIf { it.size <= MAX_CACHED_IMAGE }
                ?.let { Base64.encode(it) }
                ?: ""

            // Newlines in the title become spaces so the fields stay aligned; finalUrl goes last,
            // so split with limit 5 keeps it whole.
            store.putValue(
                key(url),
                "$url\n${preview.title.replace("\n", " ")}\n$image\n$favicon\n${preview.url}"
            )
        }
        return preview
    }

    /**
     * Smaže z paměti neúspěšné náhledy a náhledy s čekajícím obrázkem, aby se příště stáhly znovu,
     * a zvýší [version].
     */
    suspend fun retryFailed() {
        lock.withLock { mem.entries.removeAll { it.value == null || it.value?.imagePending == true } }
        version.value = version.value + 1
    }
}
