/*
 * Drives the albums UI under Compose's test harness against nodes built by withNodes. It covers
 * listing a received grant, drag-reordering and renaming, an album sent in chat that locks once
 * seen, an access request approved from the owner's chat, and a video viewer's close button. Most
 * tests boot the nodes, set up albums through AppState, render a screen in runComposeUiTest, poll
 * semantics nodes by text or test tag, and then check the state as well. The two-pane tests put
 * two screens side by side in tagged boxes, so hasAnyAncestor(hasTestTag(...)) tells each user's
 * nodes apart.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.receivedAlbumFull
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes

/** The albums screen, the chat and the profile page as the app shows albums: own, shared, asked for and granted. */
@OptIn(ExperimentalTestApi::class)
class AlbumsScreenTest {
    /** A PNG of noise, over 8 KiB. */
    private fun noisePng(seed: Int): ByteArray {
        // A fixed seed gives the same bytes on every run, and different seeds give different
        // images.
        val rnd = Random(seed)
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        // 96×96 pixels at 3 bytes each is 27,648 raw bytes; nextInt(0x1000000) picks any 24-bit
        // colour, and such noise barely compresses.
        for (x in 0 until 96) for (y in 0 until 96) img.setRGB(x, y, rnd.nextInt(0x1000000))
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    @Test
    fun aGrantedAlbumShowsAmongTheReceivedAlbums() =
        // The album gates are one per process: the owner, who serves the album, is made last.
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            val aId = a.state.myNodeId
            // 20,000 bytes counting through 0..255 over and over; this test never checks the
            // photo's content.
            val album = a.state.createAlbum("Léto").copy(photos = listOf(Photo("ph-1", ByteArray(20_000) { it.toByte() })))
            a.state.saveAlbum(album).join()
            a.state.grantAlbumAccess(b.state.myNodeId, album.id, album.name)
            // Waits until b holds the grant key for this owner and album before rendering, so the
            // screen has the album to list.
            b.state.albumGrantsIn.first { b.state.grantKey(aId, album.id) in it }
            // setAlbumsSub(2) selects the view the test expects the received album in; the next
            // test uses 1 for the user's own list.
            b.state.setAlbumsSub(2)

            runComposeUiTest {
                setContent { AlbumsScreen(b.state) }
                // Polls for up to 20 s; the owner's id must also be shown beside the album name.
                waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Léto")).fetchSemanticsNodes().isNotEmpty() }
                onNodeWithText("Léto").assertExists()
                onNodeWithText(aId).assertExists()
            }
        }

    @Test
    fun theDetailRenamesAnAlbumAndTheListKeepsItsDraggedOrder() = withNodes(1) { (n), _ ->
        bootAll(listOf(n), listOf("Alice"))
        val s = n.state
        // Created in this order, so Léto, the newer album, is listed first.
        s.createAlbum("Hory")
        s.createAlbum("Léto")
        s.setAlbumsSub(1)
        runComposeUiTest {
            setContent { AlbumsScreen(s) }
            // Newest first: Léto's handle is dragged below Hory.
            waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("≡")).fetchSemanticsNodes().size == 2 }
            // The first ≡ handle is Léto's; 30 moves of 10 px carry it 300 px down, past Hory.
            onAllNodes(hasText("≡")).onFirst().performMouseInput {
                moveTo(center)
                press()
                repeat(30) { moveBy(Offset(0f, 10f)) }
                release()
            }
            // Waits on the state rather than the screen: the drag must have reordered myAlbums.
            waitUntil(timeoutMillis = 20_000) { s.myAlbums.value.map { it.name } == listOf("Hory", "Léto") }

            // The detail's title opens the rename dialog, with its title and buttons in words.
            onNodeWithText("Hory").performClick()
            // A single Hory and no ≡ handle mean the list has given way to the album's detail
            // view.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Hory")).fetchSemanticsNodes().size == 1 &&
                onAllNodes(hasText("≡")).fetchSemanticsNodes().isEmpty() }
            onNodeWithText("Hory").performClick()
            onNodeWithText("Album name").assertExists()
            onNodeWithText("Cancel").assertExists()
            // The dialog's only text field is found by its set-text action, and its content is
            // replaced.
            onNode(hasSetTextAction()).performTextReplacement("Moře")
            onNodeWithText("Save").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Moře")).fetchSemanticsNodes().isNotEmpty() }
        }
        // The kept order is read back from the store, as at a restart; a new album comes first.
        s.refreshAlbums().join()
        s.createAlbum("Nové")
        // The new album comes first, then Hory renamed to Moře, then Léto, keeping the dragged
        // order.
        assertEquals(listOf("Nové", "Moře", "Léto"), s.myAlbums.value.map { it.name })
    }

    @Test
    fun anAlbumSharedInAChatShowsAllItsPhotosOnThePeersSideAndLocksOnceSeen() =
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            // Three distinct noise PNGs from seeds 1 to 3, so each photo's bytes can be matched to
            // its index.
            val bytes = (1..3).map { noisePng(it) }
            val album = a.state.createAlbum("Léto").copy(
                photos = bytes.mapIndexed { i, p -> Photo("ph-$i", p) }, hideAfterSeen = true,
            )
            a.state.saveAlbum(album).join()
            // Waits until b has a's profile before the chats are drawn.
            until { b.state.profiles.value[a.state.myNodeId] != null }

            runComposeUiTest {
                setContent {
                    Row {
                        Box(Modifier.weight(1f).testTag("alice")) { ChatScreen(a.state, b.state.myNodeId, {}) }
                        Box(Modifier.weight(1f).testTag("bob")) { ChatScreen(b.state, a.state.myNodeId, {}) }
                    }
                }
                val onAlice = hasAnyAncestor(hasTestTag("alice"))
                val onBob = hasAnyAncestor(hasTestTag("bob"))
                // Alice attaches the album from the media sheet's album grid (a grid in the sheet's scrolling column) and sends it.
                onNode(hasTestTag("chatAttach") and onAlice).performClick()
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Album")).fetchSemanticsNodes().isNotEmpty() }
                onNode(hasText("Album")).performClick()
                // Matches nodes inside a scrolling container that itself sits inside another
                // scrolling container.
                val inGrid = hasAnyAncestor(hasScrollAction() and hasAnyAncestor(hasScrollAction()))
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasClickAction() and inGrid).fetchSemanticsNodes().isNotEmpty() }
                onAllNodes(hasClickAction() and inGrid).onFirst().performClick()
                // The Album label disappearing shows that the sheet closed with an album chosen,
                // before Send is pressed.
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Album")).fetchSemanticsNodes().isEmpty() }
                onNode(hasTestTag("chatSend") and onAlice).performClick()

                // Bob opens it: the viewer holds all three photos.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Léto") and onBob).fetchSemanticsNodes().isNotEmpty() }
                onNode(hasText("Léto") and onBob).performClick()
                // 1/3 is the viewer's position label: photo one of three.
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("1/3") and onBob).fetchSemanticsNodes().isNotEmpty() }
                // One tap closes the viewer; the hide-after-seen album is locked from then on.
                onNode(hasText("1/3") and onBob).performTouchInput { click(center) }
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Locked album") and onBob).fetchSemanticsNodes().isNotEmpty() }
            }
            // After the viewer closes, seenAlbums must hold the album; that is the state the
            // Locked album label follows.
            assertTrue(album.id in b.state.seenAlbums.value)
            val received = b.state.receivedAlbums().single { it.album.id == album.id }
            // receivedAlbumFull gives the full album or null, and !! fails the test on null; each
            // photo's bytes must then match the PNG sent at the same index.
            val full = b.state.receivedAlbumFull(received)!!
            bytes.forEachIndexed { i, p -> assertContentEquals(p, full.photos[i].bytes) }
        }

    @Test
    fun bobAsksForALockedAlbumOnAlicesProfileAndHerOkOpensIt() =
        // The owner, who serves the album, is made last.
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            val aId = a.state.myNodeId
            // public = true puts the album on a's profile; the test expects b to see it locked
            // until a grants access.
            val album = a.state.createAlbum("Noc", public = true).copy(photos = listOf(Photo("ph-1", noisePng(9))), erotic = true)
            a.state.saveAlbum(album).join()

            runComposeUiTest {
                setContent {
                    Row {
                        Box(Modifier.weight(1f).testTag("alice")) { ChatScreen(a.state, b.state.myNodeId, {}) }
                        Box(Modifier.weight(1f).testTag("bob")) { ProfileScreen(b.state, aId, {}, {}) }
                    }
                }
                val onAlice = hasAnyAncestor(hasTestTag("alice"))
                // Bob's pane is a ProfileScreen of Alice, picked out by the bob test tag.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Noc") and hasAnyAncestor(hasTestTag("bob"))).fetchSemanticsNodes().isNotEmpty() }
                onNode(hasText("Noc") and hasAnyAncestor(hasTestTag("bob"))).performClick()
                // Tapping the locked album opens a dialog, and its OK sends the request that
                // Alice's chat then shows.
                onNode(hasText("Locked album") and hasAnyAncestor(isDialog())).assertExists()
                onNode(hasText("OK") and hasAnyAncestor(isDialog())).performClick()

                // Alice's chat shows the request with its OK; her OK opens the album to Bob.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("OK") and onAlice).fetchSemanticsNodes().isNotEmpty() }
                onNode(hasText("OK") and onAlice).performClick()
                // Polls b's state for the grant key instead of the screen.
                waitUntil(timeoutMillis = 30_000) { b.state.grantKey(aId, album.id) in b.state.albumGrantsIn.value }
            }
            // Both sides agree: a records the grant to b, and b's list of a's albums now holds
            // photo ph-1.
            assertTrue(a.state.isAlbumGrantedTo(b.state.myNodeId, album.id))
            assertEquals(listOf("ph-1"), b.state.getAlbums(aId).single { it.id == album.id }.photos.map { it.id })
        }

    @Test
    fun aVideoWhoseOwnerWentOfflineStillShowsTheViewersCloseButton() = runComposeUiTest {
        // closed is set only by the viewer's close callback.
        var closed = false
        setContent {
            // An empty clip, a loader that returns null and an owner reported offline leave the
            // viewer with no video bytes to play.
            MediaViewer(
                listOf(ChatMedia("v-1", video = VideoClip("v-1", ByteArray(0)))), "v-1", { closed = true },
                loadVideoBytes = { null }, ownerOnline = { false },
            )
        }
        // No player is shown, so the close button is the way out.
        onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        waitUntil(timeoutMillis = 10_000) { closed }
    }
}
