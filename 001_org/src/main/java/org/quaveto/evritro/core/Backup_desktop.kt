/*
 * Backs up and restores app data as a password-protected zip on the desktop. Export writes into
 * the user's Downloads folder, or home when Downloads is missing. Import either reads a whole
 * chosen file into memory or streams a file remembered from an earlier pick. pickBackupFile stores
 * its choice in lastPickedZip, which importPickedBackup reads, so it must run first. Failures are
 * printed and returned as BackupResult(false) rather than thrown.
 */
package org.quaveto.evritro.core

import java.awt.FileDialog
import java.awt.Frame
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Null until a file is picked; a later pick replaces it.
 */
private var lastPickedZip: File? = null

/**
 * By default every category except Payments is exported.
 */
suspend fun exportAppData(
    password: String,
    include: Set<BackupCategory> = BackupCategory.entries.toSet() - BackupCategory.Payments,
    onProgress: (Float) -> Unit,
): BackupResult =
    withContext(Dispatchers.IO) {
        runCatching {
            // ~/Downloads/evritro.zip, při chybějící složce Downloads aspoň home.
            val dir = File(System.getProperty("user.home"), "Downloads").takeIf { it.isDirectory }
                ?: File(System.getProperty("user.home"))
            val target = File(dir, "evritro.zip")
            // Written to a temporary file first; an existing evritro.zip is replaced only once
            // zipping succeeds.
            val tmp = File(dir, "evritro.zip.part")
            try {
                // Only entries whose name backupCategoryOf maps into include are zipped.
                tmp.outputStream().use { zipAppDataSecured(it, password, onProgress, includeFile = { n -> backupCategoryOf(n) in include }) }
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } finally {
                // After a successful move this finds nothing to delete; after a failure it removes
                // the partial file.
                tmp.delete()
            }
            BackupResult(true, target.absolutePath)
        }.getOrElse {
            println("zaloha: export selhal — $it")
            BackupResult(false)
        }
    }

suspend fun backupFileExists(): Boolean =
    withContext(Dispatchers.IO) {
        // Same folder choice as exportAppData, so this checks the file export writes.
        val dir = File(System.getProperty("user.home"), "Downloads").takeIf { it.isDirectory }
            ?: File(System.getProperty("user.home"))
        File(dir, "evritro.zip").exists()
    }

suspend fun pickBackupBytes(): ByteArray? {
    val file = withContext(Dispatchers.Default) {
        // The load dialog is modal, so showing it blocks until closed; cancelling leaves files
        // empty and yields null.
        FileDialog(null as Frame?, "evritro.zip", FileDialog.LOAD).apply {
            setFile("*.zip")
            isVisible = true
            dispose()
        }.files.firstOrNull()
    } ?: return null
    // A read error also yields null, the same as cancelling.
    return withContext(Dispatchers.IO) { runCatching { file.readBytes() }.getOrNull() }
}

suspend fun pickBackupFile(): BackupPick? {
    val file = withContext(Dispatchers.Default) {
        FileDialog(null as Frame?, "evritro.zip", FileDialog.LOAD).apply {
            setFile("*.zip")
            isVisible = true
            dispose()
        }.files.firstOrNull()
    } ?: return null
    lastPickedZip = file
    return BackupPick(file.name, file.length())
}

suspend fun importPickedBackup(
    password: String,
    include: Set<BackupCategory>,
    onProgress: (Float) -> Unit,
): BackupResult = withContext(Dispatchers.IO) {
    // Without a prior pick this fails at once.
    val file = lastPickedZip ?: return@withContext BackupResult(false)
    runCatching {
        file.inputStream().use { unzipAppDataSecured(it, password, include, onProgress, totalBytes = file.length()) }
        BackupResult(true)
    }.getOrElse { println("zaloha: import selhal — $it"); BackupResult(false) }
}

suspend fun importAppData(
    bytes: ByteArray,
    password: String,
    include: Set<BackupCategory>,
    onProgress: (Float) -> Unit,
): BackupResult = withContext(Dispatchers.IO) {
    runCatching {
        // The whole backup is already in memory here, unlike importPickedBackup, which streams
        // from disk.
        ByteArrayInputStream(bytes).use { unzipAppDataSecured(it, password, include, onProgress, totalBytes = bytes.size.toLong()) }
        BackupResult(true)
    }.getOrElse {
        println("zaloha: import selhal — $it")
        BackupResult(false)
    }
}
