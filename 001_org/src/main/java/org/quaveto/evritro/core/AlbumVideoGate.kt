package org.quaveto.evritro.core

/**
 * One shared hook for all callers; assigning a new resolver replaces the previous one everywhere.
 */
object AlbumVideoGate {
    // Replaceable resolver hook; by default it resolves nothing.
    var resolve: suspend (albumId: String, photoId: String, streamId: String) -> ByteArray? =
        { _, _, _ -> null }
}
