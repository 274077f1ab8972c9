package org.quaveto.evritro.ui.components

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.vm.withNodes

/** Photos picked into a chat album go through the bundled picture check: a plain picture is kept, a skin-tone frame flags the album. */
class NsfwPhotoCheckTest {
    private fun image(format: String, rgb: (Int, Int) -> Int): ByteArray {
        val img = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 160) for (y in 0 until 120) img.setRGB(x, y, rgb(x, y))
        return ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
    }

    @Test
    fun aPlainPictureIsKeptAndASkinToneFrameIsFlagged() = withNodes(1) { (n), _ ->
        n.state.boot()
        n.state.ready.first { it }
        // Sky over grass, and a frame of one skin tone.
        val plain = image("png") { _, y -> if (y < 60) 0x6FA8DC else 0x38761D }
        val plainJpeg = image("jpg") { x, _ -> 0x202060 + x }
        val skin = image("png") { _, _ -> 0xE0AC8C }
        var album: Album? = null

        attachManyAsAlbum(n.state, listOf(Photo("p1", plain), Photo("p2", plainJpeg)), emptyList(), {}, {}) { album = it }
        assertEquals(listOf("p1", "p2"), album!!.photos.map { it.id })
        assertFalse(album!!.erotic)

        attachManyAsAlbum(n.state, listOf(Photo("p3", plain), Photo("p4", skin)), emptyList(), {}, {}) { album = it }
        assertTrue(album!!.erotic)
    }
}
