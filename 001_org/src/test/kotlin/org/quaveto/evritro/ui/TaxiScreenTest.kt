package org.quaveto.evritro.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TAXI_NO_DRIVER_REASON
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class TaxiScreenTest {
    // Own requests are listed through their row until 30 minutes past their time, and kept in the
    // history. The pickups name their city, so no place lookup goes out.
    @Test
    fun aRequestOlderThanHalfAnHourDropsOffTheListAndIsAskedAgainFromNoDriver() = withNodes(1) { (n), _ ->
        val state = n.state
        state.boot()
        state.ready.first { it }
        val now = nowMillis()
        state.sendPublic("taxi", null, taxi = TaxiRide("Náměstí Míru, Praha", "Hlavní nádraží", now + 600_000L)).join()
        state.sendPublic("taxi", null, taxi = TaxiRide("Anděl, Praha", "Letiště Václava Havla", now - 31 * 60_000L)).join()
        state.publicPosts.first { posts -> posts.count { it.taxi != null } == 2 }
        runComposeUiTest {
            var sub by mutableIntStateOf(0)
            setContent { TaxiScreen(state, sub, { sub = it }) }
            waitForIdle()
            onNodeWithText("Hlavní nádraží", substring = true).assertExists()
            assertEquals(0, onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().size)
            // Both own requests are in the history: the running one under rides, the expired one
            // under "no driver" with its re-ask.
            sub = 1
            waitForIdle()
            onNodeWithText("Hlavní nádraží", substring = true).assertExists()
            sub = 3
            waitUntil(timeoutMillis = 10_000) {
                onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithText("Cancelled, no driver found", substring = true).assertExists()
            onNodeWithText("Ask again").performClick()
        }
        // The re-ask posts the ride again.
        state.publicPosts.first { posts -> posts.count { it.taxi?.to == "Letiště Václava Havla" } == 2 }
    }

    // The shell keeps the screens' clock moving: a request that turns half an hour old while the
    // Taxi tab stays open drops off the list and is closed in history as having had no driver.
    @Test
    fun aRequestTurningHalfAnHourOldWhileTheTaxiTabIsOpenDropsOffTheList() = withNodes(1) { (n), _ ->
        val state = n.state
        bootAll(listOf(n))
        state.setTabHidden(Tab.Taxi.name, false).join()
        val taxi = getString(Tab.Taxi.label)
        runComposeUiTest {
            setContent { PSiprApp(state, windowBorder = false) }
            passGates()
            onNodeWithTag("tabBar").performScrollToNode(hasText(taxi))
            onNodeWithText(taxi).performClick()
            // Half an hour past its time two seconds from now.
            val at = nowMillis() - 30 * 60_000L + 2_000L
            runBlocking { state.sendPublic("taxi", null, taxi = TaxiRide("Anděl, Praha", "Letiště Václava Havla", at)).join() }
            waitUntil(timeoutMillis = 10_000) {
                onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            Thread.sleep(2_500)
            // The clock's next tick, 30 s on.
            mainClock.advanceTimeBy(30_000L)
            waitUntil(timeoutMillis = 10_000) {
                onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().isEmpty()
            }
            waitUntil(timeoutMillis = 10_000) { state.taxiHistory.value.single().cancelReason == TAXI_NO_DRIVER_REASON }
        }
    }

    // The trash on an own request takes it off the list and keeps it in history as cancelled.
    @Test
    fun aWithdrawnRequestShowsInHistoryAsCancelled() = withNodes(1) { (n), _ ->
        val state = n.state
        state.boot()
        state.ready.first { it }
        state.sendPublic("taxi", null, taxi = TaxiRide("Anděl, Praha", "Letiště Václava Havla", nowMillis() + 600_000L)).join()
        state.publicPosts.first { posts -> posts.any { it.taxi != null } }
        runComposeUiTest {
            var sub by mutableIntStateOf(0)
            setContent { TaxiScreen(state, sub, { sub = it }) }
            onNode(hasClickAction() and hasAnyAncestor(hasText("Letiště Václava Havla", substring = true))).performClick()
            waitUntil(timeoutMillis = 10_000) {
                onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().isEmpty()
            }
            // Under the cancelled rides, not the completed ones.
            sub = 2
            waitUntil(timeoutMillis = 10_000) {
                onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            onNode(hasText("Letiště Václava Havla", substring = true) and hasText("Cancelled")).assertExists()
        }
    }
}
