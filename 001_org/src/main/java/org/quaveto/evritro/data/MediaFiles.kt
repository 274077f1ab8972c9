package org.quaveto.evritro.data

/**
 * Media storage, organised by an "owner" identifier and a blob name (a mediaId for files, or a
 * `<mediaId>.t<i>` for thumbnails).
 */
interface MediaFiles {
    /**
     * A name is either a media id or a thumbnail name from MediaOwner.thumb.
     */
    fun write(owner: String, name: String, bytes: ByteArray)
    fun read(owner: String, name: String): ByteArray?
    fun size(owner: String, name: String): Long?
    fun delete(owner: String, name: String)
    /** Drop all blobs of the owner. */
    fun deleteOwner(owner: String)
    fun list(owner: String): List<String>
}
