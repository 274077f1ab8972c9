package org.quaveto.evritro.data

import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.UUID

const val ATOMIC_TMP_SUFFIX = ".tmp"

/**
 * Write [bytes] to [this] file atomically: write to a sibling `.tmp` file,
 * fsync, then rename over the target. A crash mid-write leaves the previous
 * file intact (or no file).
 */
fun File.writeAtomic(bytes: ByteArray) {
    parentFile?.mkdirs()
    // Random name keeps concurrent writers apart; same directory keeps the rename on one
    // filesystem.
    val tmp = File(parentFile, "$name.${UUID.randomUUID()}$ATOMIC_TMP_SUFFIX")
    FileOutputStream(tmp).use { out ->
        out.write(bytes)
        // Flush to disk before renaming so the target never holds unwritten data.
        out.fd.sync()
    }
    try {
        Files.move(
            tmp.toPath(), toPath(),
            StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING,
        )
    } catch (_: AtomicMoveNotSupportedException) {
        // Fallback replaces without atomicity.
        Files.move(tmp.toPath(), toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}

/** [File.writeAtomic] in call form: writeAtomic(file, bytes). */
@JvmName("writeAtomicTo")
fun writeAtomic(file: File, bytes: ByteArray) = file.writeAtomic(bytes)
