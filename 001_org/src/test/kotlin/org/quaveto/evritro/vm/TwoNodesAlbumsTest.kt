package org.quaveto.evritro.vm

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.Photo

/**
 * Two nodes on this machine, each with its own data folder: an erotic public album reaches a peer
 * only as a blurred cover until its owner grants it; then its photo comes whole and the album is
 * among the peer's received albums.
 */
class TwoNodesAlbumsTest {
    /** A PNG of noise: a real image (the locked cover is blurred from it) over 8 KiB. */
    private fun noisePng(): ByteArray {
        val rnd = Random(7)
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 96) for (y in 0 until 96) img.setRGB(x, y, rnd.nextInt(0x1000000))
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    @Test
    fun aGrantedAlbumReachesThePeerWithItsPhotoAndIsAmongItsReceivedAlbums() =
        // The engine's album gates are one per process and the last AppState made holds them:
        // the owner, who serves the album, is made last.
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            val aId = a.state.myNodeId
            val bId = b.state.myNodeId
            val bytes = noisePng()
            val created = a.state.createAlbum("Léto", public = true)
            val album = created.copy(photos = listOf(Photo("ph-1", bytes)), erotic = true)
            a.state.saveAlbum(album).join()

            // Not granted: the peer gets only a blurred cover in the album's place, and no photo.
            val locked = b.state.getAlbums(aId).single { it.id == album.id }
            assertEquals(listOf("${album.id}-locked"), locked.photos.map { it.id })
            assertNull(b.state.loadAlbumPhoto(aId, album.id, "ph-1"))
            assertTrue(b.state.receivedAlbums().none { it.album.id == album.id })

            a.state.grantAlbumAccess(bId, album.id, album.name)
            b.state.albumGrantsIn.first { b.state.grantKey(aId, album.id) in it }
            assertTrue(a.state.isAlbumGrantedTo(bId, album.id))

            val received = b.state.receivedAlbums().single { it.album.id == album.id }
            assertEquals(aId to "Léto", received.from to received.album.name)
            assertContentEquals(bytes, b.state.loadAlbumPhoto(aId, album.id, "ph-1"))
            val open = b.state.getAlbums(aId).single { it.id == album.id }
            assertEquals(listOf("ph-1"), open.photos.map { it.id })
            assertContentEquals(bytes, open.photos.single().bytes)

            // Deleting it on the peer removes the chat message that brought it.
            b.state.deleteAlbum(album.id).join()
            assertTrue(b.state.receivedAlbums().none { it.album.id == album.id })
        }
}
