package org.quaveto.evritro.provider

/**
 * Splits a media object into sub-parts of at most [CHUNK_SIZE] bytes.
 */
object MediaPartSplitter {

    private const val CHUNK_SIZE = 512 * 1024 // 512 KiB sub-parts

    /**
     * A 1.25 MiB input splits into parts of 512, 512 and 256 KiB. Empty input gives one empty
     * part.
     */
    fun split(bytes: ByteArray): List<ByteArray> =
        if (bytes.size <= CHUNK_SIZE) listOf(bytes)
        else (bytes.indices step CHUNK_SIZE).map {
            bytes.copyOfRange(it, minOf(it + CHUNK_SIZE, bytes.size))
        }
}
