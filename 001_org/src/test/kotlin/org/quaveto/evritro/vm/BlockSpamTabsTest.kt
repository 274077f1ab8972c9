/*
 * Each test gets fresh nodes from withNodes and waits in bootAll until every node lists the others
 * nearby, so later sends and reports have a known peer to reach. Every step is then driven through
 * AppState calls whose jobs are joined, and its outcome is read from AppState flows and lists,
 * either at once or after waiting with first or until.
 */
package org.quaveto.evritro.vm

import java.io.File
import org.quaveto.evritro.ui.DEFAULT_HIDDEN_TABS
import org.quaveto.evritro.ui.Tab
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Nodes on this machine: a blocked peer's messages stop reaching the one who blocked it until
 * it is unblocked, a spam block reaches the nearby peers as a report (and its withdrawal
 * follows), and the tab layout survives a restart.
 */
class BlockSpamTabsTest {
    @Test
    fun aBlockedPeersMessagesStopUntilItIsUnblocked() = withNodes(2) { (a, b), _ ->
        bootAll(listOf(a, b))
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.ban(bId).join()
        assertTrue(bId in a.state.blocked.value)
        b.state.send(aId, "first").join()
        // A dropped message leaves nothing to wait for, so a fixed pause stands in for polling
        // before absence is asserted.
        delay(3_000)
        assertFalse(a.state.conversationHistory(bId).any { it.text == "first" }, "a blocked peer's message is dropped")

        a.state.unban(bId).join()
        assertFalse(bId in a.state.blocked.value)
        b.state.send(aId, "second").join()
        // Once "second" arrives, the missing "first" shows that the dropped message was not held
        // back and delivered after the unban.
        until { a.state.conversationHistory(bId).any { it.text == "second" } }
        assertFalse(a.state.conversationHistory(bId).any { it.text == "first" })
    }

    @Test
    fun aSpamBlockReachesTheNearbyPeersAsAReportAndItsWithdrawalFollows() = withNodes(3) { (a, b, c), _ ->
        bootAll(listOf(a, b, c))
        val aId = a.state.myNodeId
        val cId = c.state.myNodeId

        a.state.ban(cId, "spam").join()
        assertEquals("spam", a.state.blockReasons.value[cId])
        assertTrue(cId in a.state.blocked.value, "a spam block blocks the peer here too")
        // Suspends until b, a nearby peer of a, holds a's report on c with the reason given to
        // ban.
        b.state.spamReports.first { list -> list.any { it.target == cId && it.reporter == aId && it.reason == "spam" } }
        // With one reporter on c, spamCount over c's reports is 1.
        assertEquals(1, b.state.spamCount(b.state.spamReports.value.filter { it.target == cId }))

        a.state.withdrawMyReport(cId).join()
        b.state.spamReports.first { list -> list.none { it.target == cId } }
    }

    @Test
    fun tabOrderAndHiddenTabsSurviveARestart() = withNodes(1) { (first), root ->
        first.state.boot()
        first.state.localLoaded.first { it }
        // Hiding Nearby and then showing it again should leave no trace; only Taxi shown and
        // Public hidden should change the result.
        first.state.setTabOrder(listOf("CHAT", "BROWSE", "PUBLIC")).join()
        first.state.setTabHidden(Tab.Taxi.name, false).join()
        first.state.setTabHidden(Tab.Public.name, true).join()
        first.state.setTabHidden(Tab.Nearby.name, true).join()
        first.state.setTabHidden(Tab.Nearby.name, false).join()
        // Closed before a second node opens the same folder n0.
        first.close()

        // Same folder, so it reopens the store and keys that the first node wrote.
        val again = testNode(File(root, "n0"))
        try {
            again.state.boot()
            again.state.localLoaded.first { it }
            assertEquals(listOf("CHAT", "BROWSE", "PUBLIC"), again.state.tabOrder.value)
            // Expected: the default hidden set without Taxi and with Public.
            assertEquals(DEFAULT_HIDDEN_TABS - Tab.Taxi.name + Tab.Public.name, again.state.hiddenTabs.value)
        } finally {
            again.close()
        }
    }
}
