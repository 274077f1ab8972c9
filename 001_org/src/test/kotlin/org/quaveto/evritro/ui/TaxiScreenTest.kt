package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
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
    // Own requests are listed through their row until 30 minutes past their time. The pickups
    // name their city, so no place lookup goes out.
    @Test
    fun aRequestOlderThanHalfAnHourDropsOffTheList() = withNodes(1) { (n), _ ->
        val state = n.state
        state.boot()
        state.ready.first { it }
        val now = nowMillis()
        state.sendPublic("taxi", null, taxi = TaxiRide("Náměstí Míru, Praha", "Hlavní nádraží", now + 600_000L)).join()
        state.sendPublic("taxi", null, taxi = TaxiRide("Anděl, Praha", "Letiště Václava Havla", now - 31 * 60_000L)).join()
        state.publicPosts.first { posts -> posts.count { it.taxi != null } == 2 }
        runComposeUiTest {
            setContent { TaxiScreen(state) }
            waitForIdle()
            onNodeWithText("Hlavní nádraží", substring = true).assertExists()
            assertEquals(0, onAllNodesWithText("Letiště Václava Havla", substring = true).fetchSemanticsNodes().size)
        }
    }
}
