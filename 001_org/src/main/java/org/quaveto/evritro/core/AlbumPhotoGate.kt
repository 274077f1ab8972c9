package org.quaveto.evritro.core

// Replaceable resolver for photo bytes; yields null until another one is set.
object AlbumPhotoGate {
    /**
     * Each assignment replaces the previous resolver; calls already running finish with it.
     */
    var resolve: (suspend (String, String, String) -> ByteArray?) = { _, _, _ -> null }
}
