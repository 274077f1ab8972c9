package org.quaveto.evritro.p2p

import androidx.compose.runtime.internal.StabilityInferred
import org.quaveto.evritro.core.SyncRound

@StabilityInferred(parameters = 0)
class IrohP2PEngine : P2PEngine {

    /**
     * Unlike claimActivity, failures from withLink or the block are not caught here and reach the
     * caller.
     */
    override suspend fun fetchVideo(node: String, videoId: String): ByteArray? = withLink(node) { fetchVideoBlock(videoId) }

    /**
     * The album id is passed through with the video id, so the same video id may be fetched per
     * album.
     */
    override suspend fun fetchAlbumVideo(node: String, albumId: String, videoId: String): ByteArray? = withLink(node) { fetchAlbumVideoBlock(albumId, videoId) }

    /**
     * Takes only the node; fetchCloneBlock gets no further arguments.
     */
    override suspend fun fetchClone(node: String): ByteArray? = withLink(node) { fetchCloneBlock() }

    /** Při jakékoli chybě spojení nebo odpovědi vrátí false. */
    override suspend fun claimActivity(node: String, deviceName: String, deviceKind: String?): Boolean =
        try { withLink(node) { claimActivityBlock(deviceName, deviceKind) } }
        catch (e: Exception) { println("p2p: claim na ${node.take(10)} selhal: $e"); false }

    /** Vrátí true, jen když kolo synchronizace skončilo uložením (SyncRound.STORED). */
    override suspend fun pullProfileSync(node: String, deviceName: String, deviceKind: String?, appVer: String?, profileHash: String?, onData: suspend (ByteArray) -> Boolean): Boolean =
        pullProfileSyncRound(node, deviceName, deviceKind, appVer, profileHash, onData) == SyncRound.STORED
}
