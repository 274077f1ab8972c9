package org.quaveto.evritro.p2p

import java.io.File
import java.nio.file.Files
import java.util.Base64

/**
 * Čtení klíčového souboru z disku (Base64, [KEY_BYTES] bajtů) + odkládání
 * poškozeného souboru jako `.broken-<ts>` a obnova platného klíče, který byl
 * omylem odložen (původní soubor pak jde stranou jako `.replaced-<ts>`).
 *
 * Vstup = filesystem (ne p2p), neměň sem žádné síťové předpoklady.
 */
object KeyFiles {
    const val KEY_BYTES = 32
    const val BROKEN_SUFFIX = ".broken-"
    const val REPLACED_SUFFIX = ".replaced-"

    /** platné raw klíčové bajty, jinak null */
    fun validBytes(f: File): ByteArray? = runCatching {
        // Trim drops a trailing newline or spaces. A read or decode failure yields null instead of
        // throwing, and so does any length other than 32 bytes.
        Base64.getDecoder().decode(f.readText().trim())
    }.getOrNull()?.takeIf { it.size == KEY_BYTES }

    /**
     * Z `.broken-` kandidátů zpět obnoví ten s platným klíčem (nejstarší podle
     * časové značky), neplatné `.broken-` nechá být. Současný soubor (existuje-li)
     * odloží jako `.replaced-<now>`. Vrací zda obnovil.
     */
    fun restoreWronglyQuarantined(f: File, now: Long): Boolean {
        val candidate = wronglyQuarantined(f) ?: return false
        // Files.move is called without REPLACE_EXISTING, so the current file must be moved aside
        // first or the restore move would fail.
        if (f.exists()) move(f, File(f.parentFile, f.name + REPLACED_SUFFIX + now))
        move(candidate, f)
        println("p2p: ${f.name} obnoven z ${candidate.name} (odložen omylem, obsah platný)")
        return true
    }

    /**
     * Přečte klíč; pokud je soubor poškozený, odloží ho jako `.broken-<now>`
     * a bere to jako nepřítomný klíč. Platný klíč nechá být.
     */
    fun validBytesOrQuarantine(f: File, now: Long): ByteArray? {
        if (!f.exists()) return null
        val b = validBytes(f)
        if (b != null) return b
        val broken = File(f.parentFile, f.name + BROKEN_SUFFIX + now)
        println("p2p: ${f.name} je poškozený (${f.length()} B), odkládám jako ${broken.name}")
        move(f, broken)
        return null
    }

    /**
     * The oldest timestamp wins, and a suffix that is not a number sorts last. A file with no
     * parent directory has no candidates.
     */
    private fun wronglyQuarantined(f: File): File? = f.parentFile?.listFiles { c ->
        c.name.startsWith(f.name + BROKEN_SUFFIX)
    }.orEmpty().filter { validBytes(it) != null }
        .minByOrNull { it.name.substringAfterLast(BROKEN_SUFFIX).toLongOrNull() ?: Long.MAX_VALUE }

    private fun move(from: File, to: File) {
        Files.move(from.toPath(), to.toPath())
    }
}
