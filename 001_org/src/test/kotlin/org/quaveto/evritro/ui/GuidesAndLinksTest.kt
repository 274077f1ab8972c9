package org.quaveto.evritro.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.guide_restaurants
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.tab_public
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.ExternalLink
import org.quaveto.evritro.core.InAppBrowser
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.StreamPlayback
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.vm.TestNode
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The outside pages the app shows and opens: city guides near the own place, a film's stream found
 * from its wall card, a wall post's link preview, a peer's now-playing, and a link of another scheme.
 */
@OptIn(ExperimentalTestApi::class)
class GuidesAndLinksTest {
    /** [body] with the links the app opens landing in [InAppBrowser] (the screens under test host no browser). */
    private fun inApp(body: () -> Unit) {
        // preferred stays true for the whole body; the finally block puts it back to null and
        // closes the browser, so a failing test still leaves no preference or open URL for the
        // next one.
        InAppBrowser.preferred.value = true
        try { body() } finally { InAppBrowser.preferred.value = null; InAppBrowser.close() }
    }

    /** [body] on a booted node whose outside hosts are the outside stand-in. */
    private fun withOutside(body: suspend (TestNode, OutsideStandIn) -> Unit) {
        // The server is started before the nodes, so its port is known when the property map is
        // built.
        val server = OutsideStandIn().start()
        try {
            withNodes(1, mapOf(StandIn.PROPERTY to "http://127.0.0.1:${server.port}")) { nodes, _ ->
                bootAll(nodes)
                // The body gets the single node and the server, so a test can also check which
                // paths the server was asked for.
                body(nodes[0], server)
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun theGuidesListVenuesOfTwoCategoriesNearTheOwnPlaceAndOneOpens() = inApp { withOutside { n, _ ->
        val restaurants = getString(Res.string.guide_restaurants)
        runComposeUiTest {
            // sub is state held in the test's composition, so the callback's change recomposes
            // GuidesScreen on the chosen category.
            var sub by mutableIntStateOf(0)
            setContent { GuidesScreen(n.state, sub, { sub = it }) {} }
            waitUntil(timeoutMillis = 30_000) {
                // Substring matching finds the venue even when its text node holds more than the
                // name.
                onAllNodesWithText("Hotel U Mostu", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithText(restaurants).performClick()
            waitUntil(timeoutMillis = 30_000) {
                onAllNodesWithText("Jídelna Národní", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithText("Jídelna Národní", substring = true).performClick()
            // With inApp active, the click records the venue's page in InAppBrowser.url, which is
            // compared right after the click.
            assertEquals("https://jidelna-narodni.example/", InAppBrowser.url.value)
        }
    } }

    @Test
    fun aFilmsStreamFoundFromItsWallCardIsHandedOn() = withOutside { n, server ->
        n.state.sendPublic("Dnes večer https://prehraj.to/navrat-domu/f1a01").join()
        val public = getString(Res.string.tab_public)
        // The collector appends from its coroutine while the test thread reads the list inside
        // waitUntil, so the list is synchronized.
        val streams = Collections.synchronizedList(mutableListOf<String?>())
        // Unconfined starts collecting at once, so collection is under way before the shell
        // composes and every recorded URL stays in streams even after the flow is cleared.
        val watch = n.scope.launch(Dispatchers.Unconfined) { StreamPlayback.url.collect { streams += it } }
        runComposeUiTest {
            setContent { PSiprApp(n.state, windowBorder = false) }
            passGates()
            onNodeWithText(public).performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Návrat domů (2019)").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Návrat domů (2019)").performClick()
            // The film page names the stream; the shell hands it on and clears it.
            waitUntil(timeoutMillis = 30_000) {
                "https://prehraj.to/stream/f1a01.mp4" in streams && StreamPlayback.url.value == null
            }
        }
        // The collector runs on the node's scope, so it is cancelled before the node is torn down.
        watch.cancel()
        assertTrue(server.asked.any { it.startsWith("/prehraj.to/navrat-domu/f1a01") }, "${server.asked}")
    }

    @Test
    fun aWallPostWithALinkShowsThePagesPreview() = withOutside { n, _ ->
        n.state.sendPublic("Koukni https://news.example/clanek/42").join()
        runComposeUiTest {
            setContent { PublicFeed(n.state, {}) }
            waitUntil(timeoutMillis = 30_000) {
                onAllNodesWithText("Nová tramvajová trať otevřena").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun aPeersNowPlayingShowsOnItsProfileAndItsTapOpensItsLink() = inApp { twoNodes { a, b ->
        val link = "https://www.youtube.com/watch?v=abcdefghijk"
        // Bob's announce as a phone sends it, with its now-playing (a desktop sends none); newer than his next ones.
        val ann = b.state.myAnnounce().copy(nowPlaying = "Kabát – Pohoda", nowPlayingUrl = link, ts = nowMillis() + 60_000)
        // The announce is fed straight into Alice's state rather than arriving over the network.
        a.state.handleAnnounce(ann)
        // The profile is composed only once a nearby entry carries a now-playing, so the scrobbler
        // line has something to show.
        until { a.state.nearby.value.any { it.announce.nowPlaying != null } }
        runComposeUiTest {
            setContent { ProfileScreen(a.state, b.state.myNodeId, onBack = {}, onChat = {}) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithTag("scrobbler").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Kabát – Pohoda").assertExists()
            // The line opens its link once resolved (a search link is first resolved to its first result).
            waitUntil(timeoutMillis = 10_000) { onNodeWithTag("scrobbler").performClick(); InAppBrowser.url.value == link }
        }
    } }

    @Test
    fun aLinkOfAnotherSchemeOpensOnlyAfterTheUsersOk() = withNodes(1) { (n), _ ->
        val link = "magnet:?xt=urn:btih:f1a01"
        val ok = getString(Res.string.ok)
        runComposeUiTest {
            setContent { PSiprApp(n.state, windowBorder = false) }
            passGates()
            // openUrl is called after the gates are passed, so the prompt shows over the shell.
            openUrl(link)
            waitForIdle()
            // A link of this scheme is not opened at once: the prompt naming it must be on screen.
            onNodeWithText(link).assertExists()
            onNodeWithText(ok).performClick()
            waitForIdle()
            // After OK the prompt is gone.
            onNodeWithText(link).assertDoesNotExist()
        }
        // OK also consumes the pending request, so no link waits for a second answer.
        assertNull(ExternalLink.pending.value)
    }
}
