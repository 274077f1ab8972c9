/*
 * Checks the business-page switch on a booted node that has not paid: clicking it must open the
 * subscription offer, found by its localized title, and must leave the restaurant flag off with no
 * business on the profile.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.subs_modal_title
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertNull

@OptIn(ExperimentalTestApi::class)
class RestaurantCardTest {
    // Running a business page is paid: without payment the switch opens the offer and nothing is published.
    @Test
    fun theBusinessPageStaysOffForAUserWhoHasNotPaidAndTheSubscriptionOfferOpens() = withNodes(1) { (n), _ ->
        val state = n.state
        state.boot()
        // The card is composed only after ready turns true, so it sees the booted state.
        state.ready.first { it }
        // The title is read from resources, so the check holds in whichever locale the test runs.
        val title = getString(Res.string.subs_modal_title)
        runComposeUiTest {
            setContent { Column { RestaurantCard(state) } }
            onNode(isToggleable()).performClick()
            waitForIdle()
            onNodeWithText(title).assertExists()
        }
        assertFalse(state.restaurant.value)
        assertNull(state.myProfile.value.business)
    }
}
