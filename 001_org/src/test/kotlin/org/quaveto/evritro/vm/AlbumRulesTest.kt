/*
 * Checks the album rules on one booted node. Own albums are stored with their photos and removed
 * together with them. Only albums that arrived in a chat count as received. Opened marks are kept
 * only for other nodes' albums. Messages are written straight through dbManager, where a chat or a
 * fetch would store them.
 */
package org.quaveto.evritro.vm

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.nowMillis

/** The rules the albums rest on, on one node: own albums in the store, what counts as received, opened marks. */
class AlbumRulesTest {
    private fun oneNode(body: suspend (AppState) -> Unit) = withNodes(1) { (n), _ ->
        n.state.boot()
        n.state.ready.first { it }
        body(n.state)
    }

    @Test
    fun anOwnAlbumKeepsItsPhotoInTheStoreUntilDeleted() = oneNode { s ->
        val bytes = ByteArray(3000) { (it % 97).toByte() }
        // The name is given with surrounding spaces and must come back trimmed as Hory.
        val album = s.createAlbum("  Hory ").copy(photos = listOf(Photo("p1", bytes)))
        s.saveAlbum(album).join()
        s.refreshAlbums().join()

        val mine = s.myAlbums.value.single()
        assertEquals("Hory" to listOf("p1"), mine.name to mine.photos.map { it.id })
        assertContentEquals(bytes, s.loadOwnAlbumPhoto("p1"))
        // An own album is not among the received ones.
        assertTrue(s.receivedAlbums().isEmpty())

        s.deleteAlbum(album.id).join()
        assertTrue(s.myAlbums.value.isEmpty())
        assertNull(s.loadOwnAlbumPhoto("p1"))
    }

    @Test
    fun onlyAlbumsThatCameInAChatAreReceived() = oneNode { s ->
        val now = nowMillis()
        val inChat = Album("a-chat", "Z chatu", listOf(Photo("c1", byteArrayOf(1))), ts = now)
        val kept = Album("a-pub", "Veřejné", listOf(Photo("k1", byteArrayOf(2))), ts = now)
        s.dbManager.appendMessage("peerY", ChatMsg(publicUuid = "m1", from = "peerY", album = inChat, ts = now))
        // A peer's public album kept from a fetch is no received album.
        s.dbManager.replaceMessage("pubalbums", ChatMsg(publicUuid = "peerX|a-pub", from = "peerX", album = kept, ts = now))

        // Only the chat message counts as received; the pubalbums entry, keyed peerX|a-pub, is
        // found instead by cachedPublicAlbums for peerX.
        assertEquals(listOf("a-chat" to "peerY"), s.receivedAlbums().map { it.album.id to it.from })
        assertEquals(listOf("a-pub"), s.cachedPublicAlbums("peerX").map { it.id })
    }

    @Test
    fun openingAnAlbumIsKeptForOthersAlbumsOnly() = oneNode { s ->
        s.markAlbumOpened(s.myNodeId, "own")
        s.markAlbumOpened("peerY", "a1")
        // The mark is saved asynchronously, so the test waits for the stored value before
        // comparing.
        until { s.dbManager.getValue("albums_opened") != null }
        assertEquals(setOf(s.grantKey("peerY", "a1")), s._openedAlbums.value)
        assertEquals(s.grantKey("peerY", "a1"), s.dbManager.getValue("albums_opened"))
    }
}
