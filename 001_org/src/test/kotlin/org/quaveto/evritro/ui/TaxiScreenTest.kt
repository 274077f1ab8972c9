package org.quaveto.evritro.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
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
}
