package org.quaveto.evritro.core

import java.awt.FileDialog
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Files can be picked wherever the desktop can show its file dialog. */
fun filePickSupported(): Boolean = !GraphicsEnvironment.isHeadless()

/** A file chosen in the desktop's file dialog, with its name and bytes; null when cancelled or unreadable. */
suspend fun pickFile(): PickedFile? = pickWithDialog("Vyber soubor", null)

/** Any file, as [pickFile]. */
suspend fun pickAnyFile(): PickedFile? = pickFile()

/** The picker of a PDF document, or null where no file dialog can be shown. */
fun getPdfPicker(): (suspend () -> PickedFile?)? =
    if (filePickSupported()) ({ pickWithDialog("Vyber PDF", ".pdf") }) else null

private suspend fun pickWithDialog(title: String, extension: String?): PickedFile? {
    val file = withContext(Dispatchers.Default) {
        val dlg = FileDialog(null as Frame?, title, FileDialog.LOAD)
        if (extension != null) {
            dlg.file = "*$extension"
            dlg.setFilenameFilter { _, name -> name.endsWith(extension, ignoreCase = true) }
        }
        // A modal FileDialog blocks here until it is closed, hence the background dispatcher.
        dlg.isVisible = true
        dlg.dispose()
        val dir = dlg.directory ?: return@withContext null
        val name = dlg.file ?: return@withContext null
        File(dir, name)
    } ?: return null
    return withContext(Dispatchers.IO) { runCatching { PickedFile(file.name, file.readBytes()) }.getOrNull() }
}

/**
 * Writes [bytes] to ~/Downloads (the home folder when there is none) under the last path part of
 * [name]; an existing file is kept and the new one gets " (1)", " (2)", … before its extension.
 * False when nothing could be written.
 */
suspend fun saveFileToDownloads(name: String, bytes: ByteArray): Boolean = withContext(Dispatchers.IO) {
    runCatching {
        val home = File(System.getProperty("user.home"))
        val dir = File(home, "Downloads").takeIf { it.isDirectory } ?: home
        // A name from a peer may carry path parts; only its last part is used.
        val base = name.substringAfterLast('/').substringAfterLast('\\').trim().takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "file"
        val dot = base.lastIndexOf('.')
        val (stem, ext) = if (dot > 0) base.substring(0, dot) to base.substring(dot) else base to ""
        var target = File(dir, base)
        var n = 1
        while (!target.createNewFile()) target = File(dir, "$stem (${n++})$ext")
        target.writeBytes(bytes)
        println("soubor: uloženo ${target.absolutePath} (${bytes.size} B)")
        true
    }.getOrElse {
        println("soubor: uložení selhalo — $it")
        false
    }
}
