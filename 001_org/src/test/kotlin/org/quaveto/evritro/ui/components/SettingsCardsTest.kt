/*
 * Drives the Taxi driver and Worker settings cards on one booted node. oneNode boots the node,
 * waits for ready, and hands the node's state to the test, which composes a single card in a
 * Column. In the driver test, clicking the switch must open the subscription offer and leave
 * driver mode off. In the worker test, a position is typed, and the test waits for the node's own
 * worker card to take it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.subs_modal_title
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertFalse

/** The Settings cards of the Taxi and Worker tabs. */
@OptIn(ExperimentalTestApi::class)
class SettingsCardsTest {
    /**
     * Boots the single node and suspends until ready is true before the body runs.
     */
    private fun oneNode(body: suspend (AppState) -> Unit) = withNodes(1) { (n), _ ->
        n.state.boot()
        n.state.ready.first { it }
        body(n.state)
    }

    @Test
    fun driverModeStaysOffForAUserWhoHasNotPaidAndTheSubscriptionOfferOpens() = oneNode { state ->
        val title = getString(Res.string.subs_modal_title)
        runComposeUiTest {
            setContent { Column { TaxiDriverCard(state) } }
            onNode(isToggleable()).performClick()
            waitForIdle()
            onNodeWithText(title).assertExists()
        }
        assertFalse(state.taxiDriver.value)
    }

    @Test
    fun theWorkerCardTypedInSettingsIsKeptAsOwnCard() = oneNode { state ->
        runComposeUiTest {
            setContent { Column { WorkerCardSettings(state) } }
            // First name, last name, then the position.
            onAllNodes(hasSetTextAction())[2].performTextInput("Kuchař")
            waitForIdle()
        }
        // until retries the check because the typed position reaches workerCard asynchronously;
        // isFilled must also hold once the position is typed.
        until { state.workerCard.value.position == "Kuchař" && state.workerCard.value.isFilled }
    }
}
