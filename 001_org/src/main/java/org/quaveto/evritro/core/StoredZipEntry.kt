package org.quaveto.evritro.core

/** One archive entry. The reader returns copies, never views into the archive. */
data class StoredZipEntry(
    val name: String,
    val bytes: ByteArray,
)
