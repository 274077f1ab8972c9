package org.quaveto.evritro.vm

// Looks up an album video in sent albums first, then in public albums,
// then in public post albums.
internal suspend fun AppState.resolveAlbumVideo(peer: String, albumId: String, videoId: String): ByteArray? =
    findSentAlbumVideo(peer, albumId, videoId)
        ?: findPublicAlbumVideo(albumId, videoId)
        ?: findPublicPostAlbumVideo(albumId, videoId)
