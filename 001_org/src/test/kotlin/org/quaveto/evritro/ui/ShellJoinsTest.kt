/*
 * Compose UI and node-level tests drive the app shell, its settings screens and the profile
 * takeover flow, using test nodes from withNodes and twoNodes. Each UI test renders content with
 * runComposeUiTest, clears the age and terms gates with passGates where PSiprApp is shown, and
 * then polls semantics nodes before it acts. handOverFrom must run before any takeover. It points
 * the process-wide TakeoverGate callbacks at the giving node and opens the shared store under that
 * node's directory. Tests that do this end with reopenLocalStore. copyFromAliceToANewDevice
 * prepares a giver that has a profile and a booted receiver that has none, and sets the gate to
 * answer CLONE.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close_action
import evritro.shared.generated.resources.my_devices_take_here
import evritro.shared.generated.resources.my_devices_this
import evritro.shared.generated.resources.my_devices_title
import evritro.shared.generated.resources.settings_tab_app
import evritro.shared.generated.resources.subs_modal_title
import evritro.shared.generated.resources.takeover_clone
import evritro.shared.generated.resources.whats_new
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.APP_VERSION
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.PEER_ONLINE_WINDOW_MS
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.data.reopenLocalStore
import org.quaveto.evritro.data.sharedDbStore
import org.quaveto.evritro.ui.components.LanTakeoverList
import org.quaveto.evritro.ui.components.MyDevicesContent
import org.quaveto.evritro.ui.components.uiNowTick
import org.quaveto.evritro.vm.TestNode
import org.quaveto.evritro.vm.announceOffline
import org.quaveto.evritro.vm.bootAll
import java.io.File
import org.quaveto.evritro.vm.TakeoverResult
import org.quaveto.evritro.vm.awaitTakeover
import org.quaveto.evritro.vm.confirmTakeover
import org.quaveto.evritro.vm.testProfile
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** What the shell starts and hosts: the startup dialogs, the incognito chip, chat links, devices and parked profiles. */
class ShellJoinsTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun whatsNewNotesShowOnceThroughTheStartupQueue() = withNodes(1) { (node), _ ->
        val title = getString(Res.string.whats_new)
        val close = getString(Res.string.close_action)
        // The notes as BootWhatsNewFetch leaves them (their source is a hidden value here).
        node.state._whatsNew.value = "Faster chats"
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            // The age and terms gates are passed before any assertion on the shell, as in every
            // test here that renders PSiprApp.
            passGates()
            // The notes arrive through the startup queue after the gates, so the test polls for
            // them for up to 10 s instead of asserting at once.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Faster chats").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(title).assertExists()
            onNodeWithText(close).performClick()
            // waitForIdle lets the dialog's removal recompose before the next line asserts that it
            // is gone.
            waitForIdle()
            onNodeWithText("Faster chats").assertDoesNotExist()
        }
        // This runs after the UI is torn down and polls until closing the dialog has stored the
        // running APP_VERSION under "whatsnew_shown", the mark this test treats as shown once.
        until { node.state.dbManager.getValue("whatsnew_shown") == APP_VERSION }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theIncognitoChipOffersThePaidFeatureWhileUnpaid() = withNodes(1) { (node), _ ->
        val subs = getString(Res.string.subs_modal_title)
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            passGates()
            // The chip after the subscriptions chip ("+") in the Nearby chip row.
            val plus = onNodeWithText("+").bounds()
            // The chip is found by position. Of the clickable nodes under page_Nearby, it keeps
            // those whose left edge is at or right of the "+" chip's right edge and which overlap
            // it vertically. The leftmost of these wins. If "+" spans x 100–140 and two nodes on
            // its row start at 150 and 210, the one at 150 is taken.
            val chip = onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("page_Nearby"))).fetchSemanticsNodes()
                .filter { it.boundsInRoot.left >= plus.right && it.boundsInRoot.top < plus.bottom && it.boundsInRoot.bottom > plus.top }
                .minBy { it.boundsInRoot.left }
            // The node picked above is selected again by its semantics id so that it can be
            // clicked through the test API.
            onNode(SemanticsMatcher("incognito chip") { it.id == chip.id }).performClick()
            waitForIdle()
            // While the user is unpaid, the click opens the subscriptions modal.
            onNodeWithText(subs).assertExists()
        }
        // Incognito was not turned on by the click.
        assertFalse(node.state.incognito.value)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aChatNotificationClickOpensThatChatWithTheTextSharedIntoIt() = twoNodes { alice, bob ->
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            // What the share dialog's chat choice sets; a notification click sets openChat alone.
            DeepLinks.chatPrefill.value = bob.state.myNodeId to SharedToPublic(text = "see this", imageBytes = null)
            DeepLinks.openChat.value = bob.state.myNodeId
            // nav_Chat shows the chat screen was pushed; the second wait then finds an editable
            // field holding the shared text.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTestTag("nav_Chat")).fetchSemanticsNodes().isNotEmpty() }
            waitUntil(timeoutMillis = 10_000) {
                onAllNodes(hasSetTextAction() and hasText("see this")).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // The shell reset openChat to null after it handled the link.
        assertEquals(null, DeepLinks.openChat.value)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aTakeoverOntoADeviceWithItsOwnProfileParksThatProfileAndBothDevicesAreListed() = withNodes(2) { (alice, bob), root ->
        bootAll(listOf(alice, bob), listOf("Alice", "Bob"))
        val copy = getString(Res.string.takeover_clone)
        // The gate is pointed at Alice before her shell renders, so Bob's request reaches her
        // dialog.
        handOverFrom(alice, root)
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            // The request runs on Bob's scope and suspends until Alice answers in the UI; the test
            // awaits it only after clicking Copy.
            val taken = bob.scope.async { bob.state.requestTakeover(alice.state.myNodeId) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(copy).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(copy).performClick()
            assertEquals(TakeoverResult.CLONED, runBlocking { taken.await() })
        }
        // Restarted, the device runs the profile taken over; its own waits in its slot for the identity menu.
        val restarted = DbLocalStore()
        // Bob's node id now caches Alice's profile, and Bob's own profile is the only parked one.
        assertEquals("Alice", restarted.cachedProfile(bob.state.myNodeId)?.displayName)
        assertEquals(listOf("Bob"), restarted.parkedProfiles().map { it.name })
        val app = getString(Res.string.settings_tab_app)
        val devices = getString(Res.string.my_devices_title)
        val here = getString(Res.string.my_devices_this)
        val take = getString(Res.string.my_devices_take_here)
        runComposeUiTest {
            // Settings › App › My devices: this device, and the one the profile was copied to, online.
            setContent { EditProfileScreen(alice.state, onBack = {}) }
            // The App tab is matched by its text together with a click action, so a plain text
            // node with the same words is not chosen.
            onNode(hasText(app) and hasClickAction()).performClick()
            onNodeWithText(devices).performClick()
            waitForIdle()
            onNodeWithText(here).assertExists()
            // The "take over here" offer for the other device appears only once its announce is
            // seen, so the test waits for it.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(take).fetchSemanticsNodes().isNotEmpty() }
        }
        // The process-wide store is reopened with the data directory that handOverFrom restored.
        reopenLocalStore()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun myDevicesOffersTakeoverOfALinkedDeviceWhileItAnnouncesAndNotOnceItsWindowPasses() = withNodes(2) { (alice, bob), _ ->
        bootAll(listOf(alice, bob), listOf("Alice", "Bob"))
        val b = bob.state.myNodeId
        // The devices are linked in both directions, and each save is joined before the test goes
        // on.
        alice.state.saveMyProfile(alice.state.myProfile.value.copy(linkedIds = listOf(b))).join()
        bob.state.saveMyProfile(bob.state.myProfile.value.copy(linkedIds = listOf(alice.state.myNodeId))).join()
        // Only what Bob announces as a linked device counts, not what Alice heard from him before.
        alice.state.forgetPeerCache(b)
        val take = getString(Res.string.my_devices_take_here)
        runComposeUiTest {
            setContent { MyDevicesContent(alice.state) }
            // offered(yes) waits up to 20 s until the presence of the takeover offer equals yes.
            fun offered(yes: Boolean) = waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(take).fetchSemanticsNodes().isNotEmpty() == yes }
            // After Bob announces that he is offline, no offer is shown.
            runBlocking { bob.state.announceOffline() }
            offered(false)
            // A fresh announce from Bob brings the offer back.
            runBlocking { bob.state.republishNow() }
            offered(true)
            // Bob stops without a bye; his last announce ages past the online window while the shell's clock ticks.
            runBlocking { bob.close() }
            // Bob's last-seen timestamp is moved back by exactly PEER_ONLINE_WINDOW_MS. If he was
            // seen at T, the entry now reads T minus the window, so the current time is at least
            // the window past it. The !! needs the entry that his republish created.
            alice.state.seen.set(b, alice.state.seen[b]!!.let { it.copy(ts = it.ts - PEER_ONLINE_WINDOW_MS) })
            // Setting uiNowTick to the current time makes the shell re-evaluate online state at
            // once.
            uiNowTick.value = nowMillis()
            offered(false)
        }
    }

    @Test
    fun claimingTheActivityBackCatchesUpFromTheActiveDeviceWithTheBannerMeanwhile() = withNodes(2) { (alice, bob), root ->
        bootAll(listOf(alice, bob), listOf("Alice", "Bob"))
        // Two devices of one profile: Alice's holds the activity.
        alice.state.saveMyProfile(alice.state.myProfile.value.copy(linkedIds = listOf(bob.state.myNodeId))).join()
        // Bob's copy of the profile names Alice's device as the active one, so his claim has
        // someone to catch up from.
        bob.state.saveMyProfile(bob.state.myProfile.value.copy(linkedIds = listOf(alice.state.myNodeId), activeId = alice.state.myNodeId)).join()
        handOverFrom(alice, root)
        // UNDISPATCHED starts the collector before the claim runs, so it sees the non-null
        // catch-up state even though that state is cleared before the claim returns.
        val banner = bob.scope.async(start = CoroutineStart.UNDISPATCHED) { bob.state.catchUp.first { it != null } }
        bob.state.claimActivityHere().join()
        assertEquals(alice.state.myNodeId, banner.await()?.node)
        // The banner state is cleared once the catch-up ends, and the activity now points at Bob's
        // device.
        assertEquals(null, bob.state.catchUp.value)
        assertEquals(bob.state.myNodeId, bob.state.myProfile.value.activeId)
        reopenLocalStore()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theFirstCopyFromTheStartChooserLinksTheNewDeviceOnTheGivingOne() = withNodes(2) { (alice, bob), root ->
        copyFromAliceToANewDevice(alice, bob, root)
        // Alice's announce as the chooser's LAN list holds it.
        bob.state._lanPeers.value = listOf(alice.state.myAnnounce())
        // onDone completes this deferred, and the final wait reads it.
        val done = CompletableDeferred<Unit>()
        runComposeUiTest {
            setContent {
                // As in the shell: the chooser is there while own profile is not complete; the import ends it.
                val me by bob.state.myProfile.collectAsState()
                // The chooser is composed only while Bob's profile is incomplete, so the import
                // removes it.
                if (!bob.state.isComplete(me)) Column {
                    // The restart that follows onDone would end this JVM.
                    LanTakeoverList(bob.state) { done.complete(Unit); throw CancellationException("no restart in a test") }
                }
            }
            // Clicking Alice's row in the LAN list asks her device for a takeover, which the gate
            // answers with CLONE.
            onNodeWithText("Alice").performClick()
            // The test waits until onDone has run and Alice's profile lists Bob's device as
            // linked.
            waitUntil(timeoutMillis = 30_000) { done.isCompleted && bob.state.myNodeId in alice.state.myProfile.value.linkedIds }
        }
        reopenLocalStore()
    }

    @Test
    fun aCopiedProfileHashesAlikeOnBothDevicesBeforeAndAfterUseHere() = withNodes(2) { (alice, bob), root ->
        copyFromAliceToANewDevice(alice, bob, root)
        // The first request copies the profile.
        assertEquals(TakeoverResult.CLONED, bob.state.requestTakeover(alice.state.myNodeId))
        // The link reaches Alice asynchronously.
        until { bob.state.myNodeId in alice.state.myProfile.value.linkedIds }
        // Bob's copy is linked only to Alice's device.
        assertEquals(listOf(alice.state.myNodeId), bob.state.myProfile.value.linkedIds)
        // Both nodes expose a profile hash function; the hashes must match after the copy and
        // again after Bob claims the activity.
        assertEquals(alice.profileHash!!(), bob.profileHash!!())
        bob.state.claimActivityHere().join()
        assertEquals(alice.profileHash!!(), bob.profileHash!!())
        reopenLocalStore()
    }

    @Test
    fun takingOverFromALinkedDeviceKeepsOneProfileAndTheActivityHere() = withNodes(2) { (alice, bob), root ->
        copyFromAliceToANewDevice(alice, bob, root)
        // A clone comes first so that the devices are linked before the second request.
        assertEquals(TakeoverResult.CLONED, bob.state.requestTakeover(alice.state.myNodeId))
        until { bob.state.myNodeId in alice.state.myProfile.value.linkedIds }
        // "Take over here" on the row of Alice's device, which hands over to a linked device without asking.
        assertEquals(TakeoverResult.TRANSFERRED, bob.state.requestTakeover(alice.state.myNodeId))
        // A new DbLocalStore holds no parked profile, because Bob's device had none of its own.
        assertEquals(emptyList(), DbLocalStore().parkedProfiles())
        assertEquals(bob.state.myNodeId, bob.state.myProfile.value.activeId)
        reopenLocalStore()
    }
}

/** Alice's device with her profile, which answers Copy to a takeover, and Bob's new device without a profile. */
private suspend fun copyFromAliceToANewDevice(alice: TestNode, bob: TestNode, root: File) {
    // On each node the missed summary is marked as shown, then the node boots and the test waits
    // until it is ready.
    for (n in listOf(alice, bob)) {
        n.state.missedSummaryShown = true
        n.state.boot()
        n.state.ready.first { it }
    }
    // Only Alice gets a profile; Bob's device stays without one.
    alice.state.saveMyProfile(testProfile(alice.state, "Alice")).join()
    handOverFrom(alice, root)
    // This replaces the handle that handOverFrom just set, so every ask is answered CLONE without
    // a dialog. It must come after handOverFrom, or that call would overwrite it.
    TakeoverGate.handle = { TakeoverMode.CLONE }
}

/** The handover gate and the store a handover sends from are one per process; here they are [giver]'s (node n0 under [root]). */
private fun handOverFrom(giver: TestNode, root: File) {
    // All three gate callbacks route to the giver's state.
    TakeoverGate.handle = { ask -> giver.state.awaitTakeover(ask) }
    TakeoverGate.confirmed = { ask, mode -> giver.state.confirmTakeover(ask, mode) }
    TakeoverGate.isLinked = { it in giver.state.myProfile.value.linkedIds }
    // The data directory property is switched to n0 under root just long enough to reopen the
    // store there, then restored.
    val own = System.getProperty("evritro.dataDir")
    System.setProperty("evritro.dataDir", File(root, "n0").path)
    reopenLocalStore()
    // sharedDbStore is read only for its effect, while the property still names n0.
    sharedDbStore
    System.setProperty("evritro.dataDir", own)
}

/**
 * Fetches the node's bounds in root coordinates.
 */
private fun SemanticsNodeInteraction.bounds() = fetchSemanticsNode().boundsInRoot
