/*
 * Stores media for one profile in two places: bytes and thumbnail frames go to file storage
 * through MediaFiles, keyed by owner and name, and a database row per item holds kind, mime, the
 * erotic flag and the thumbnail count. Saving writes the files first, then upserts the row.
 * Reading takes the row, then loads file contents only on request, falling back to empty arrays
 * and default mime types when the row or a file is missing.
 */
package org.quaveto.evritro.data

import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.db.Media
import org.quaveto.evritro.db.EvritroDb

class SqlMedia(
    private val pid: String,
    private val db: EvritroDb,
    private val files: MediaFiles
) {
    fun savePhoto(owner: String, photo: Photo) {
        writeBytes(owner, photo.id, photo.bytes)
        // Photos are recorded with erotic and thumbs both set to 0.
        db.evritroQueries.upsertMedia(
            profileId = pid,
            owner = owner,
            id = photo.id,
            kind = MediaKind.PHOTO.code,
            mime = photo.mime,
            erotic = 0L,
            thumbs = 0L
        )
    }

    fun saveVideo(owner: String, video: VideoClip) {
        writeBytes(owner, video.id, video.bytes)
        video.thumbFrames.forEachIndexed { i, frame -> writeBytes(owner, MediaOwner.thumb(video.id, i), frame) }
        // The row is read before the upsert so that saving a clip with no frames keeps the stored
        // thumbnail count instead of resetting it to 0.
        val existing = db.evritroQueries.mediaById(pid, owner, video.id).executeAsOneOrNull()
        db.evritroQueries.upsertMedia(
            profileId = pid,
            owner = owner,
            id = video.id,
            kind = MediaKind.VIDEO.code,
            mime = video.mime,
            erotic = if (video.erotic) 1L else 0L,
            thumbs = if (video.thumbFrames.isNotEmpty()) video.thumbFrames.size.toLong()
            else existing?.thumbs ?: 0L
        )
    }

    fun rowsOf(owner: String): Map<String, Media> =
        db.evritroQueries.mediaForOwner(pid, owner).executeAsList().associateBy { it.id }

    fun photo(owner: String, id: String, withBytes: Boolean): Photo =
        photoOf(
            owner = owner,
            row = db.evritroQueries.mediaById(pid, owner, id).executeAsOneOrNull(),
            id = id,
            withBytes = withBytes
        )

    fun video(owner: String, id: String, withBytes: Boolean): VideoClip =
        videoOf(
            owner = owner,
            row = db.evritroQueries.mediaById(pid, owner, id).executeAsOneOrNull(),
            id = id,
            withBytes = withBytes
        )

    fun photoOf(
        owner: String,
        row: Media?,
        id: String,
        withBytes: Boolean
    ): Photo {
        // A missing file reads as an empty array, the same as withBytes false, so callers cannot
        // tell the two cases apart.
        val bytes = if (withBytes) files.read(owner, id) ?: ByteArray(0) else ByteArray(0)
        return Photo(id, bytes, row?.mime ?: "image/jpeg")
    }

    fun videoOf(
        owner: String,
        row: Media?,
        id: String,
        withBytes: Boolean,
        withThumbs: Boolean = true
    ): VideoClip {
        val bytes = if (withBytes) files.read(owner, id) ?: ByteArray(0) else ByteArray(0)
        return VideoClip(
            id = id,
            bytes = bytes,
            mime = row?.mime ?: DEFAULT_VIDEO_MIME,
            thumbFrames = if (withThumbs) thumbFrames(owner, row, id) else emptyList(),
            erotic = (row?.erotic ?: 0L) != 0L
        )
    }

    /**
     * The row's count gives the indexes to read, and missing files are dropped: with thumbs = 3
     * and frame 1 gone, the list has two entries.
     */
    fun thumbFrames(owner: String, row: Media?, id: String): List<ByteArray> {
        val count = row?.thumbs ?: 0L
        return (0 until count.toInt()).mapNotNull { files.read(owner, MediaOwner.thumb(id, it)) }
    }

    /**
     * Loads every row of the owner to pick out one id.
     */
    fun thumbsOf(owner: String, id: String): List<ByteArray> =
        thumbFrames(owner, rowsOf(owner)[id], id)

    fun delete(owner: String, id: String) {
        files.delete(owner, id)
        // thumbnail files share the "<id>.t" prefix
        files.list(owner).filter { it.startsWith("$id.t") }.forEach { files.delete(owner, it) }
        // The row goes last, after all of its files.
        db.evritroQueries.deleteMedia(pid, owner, id)
    }

    private fun writeBytes(owner: String, name: String, bytes: ByteArray) {
        // Empty arrays never create or overwrite a file, so a clip read with withBytes false can
        // be saved again without wiping its stored bytes.
        if (bytes.isEmpty()) return
        // skip rewriting a file whose stored size already matches
        if (files.size(owner, name) != bytes.size.toLong()) files.write(owner, name, bytes)
    }

    private companion object {
        const val DEFAULT_VIDEO_MIME = "video/mp4"
    }
}
