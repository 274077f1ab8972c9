package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes

/** The albums screen's received tab lists an album a peer granted, with its sender. */
@OptIn(ExperimentalTestApi::class)
class AlbumsScreenTest {
    @Test
    fun aGrantedAlbumShowsAmongTheReceivedAlbums() =
        // The album gates are one per process: the owner, who serves the album, is made last.
        withNodes(2) { (b, a), _ ->
            bootAll(listOf(a, b), listOf("Alice", "Bob"))
            val aId = a.state.myNodeId
            val album = a.state.createAlbum("Léto").copy(photos = listOf(Photo("ph-1", ByteArray(20_000) { it.toByte() })))
            a.state.saveAlbum(album).join()
            a.state.grantAlbumAccess(b.state.myNodeId, album.id, album.name)
            b.state.albumGrantsIn.first { b.state.grantKey(aId, album.id) in it }
            b.state.setAlbumsSub(2)

            runComposeUiTest {
                setContent { AlbumsScreen(b.state) }
                waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Léto")).fetchSemanticsNodes().isNotEmpty() }
                onNodeWithText("Léto").assertExists()
                onNodeWithText(aId).assertExists()
            }
        }
}
