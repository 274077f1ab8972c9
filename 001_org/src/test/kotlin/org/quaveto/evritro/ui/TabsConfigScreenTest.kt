/*
 * Runs one node's shell, switches the content to the tabs settings screen through a state flag,
 * turns off the Public row's switch, and checks the tab has left the tab bar. Both screens are
 * built from the same node state, so the hidden-tab list written in the settings is still there
 * when the content swaps back to the shell.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.vm.withNodes
import kotlin.math.abs
import kotlin.test.Test

/** The tabs settings screen: a tab switched off there leaves the shell's tab bar. */
class TabsConfigScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aTabSwitchedOffInTheSettingsLeavesTheTabBar() = withNodes(1) { (node), _ ->
        val state = node.state
        val publicLabel = getString(Tab.Public.label)
        // Flipping this flag recomposes setContent between the settings screen and the shell. The
        // settings' back callback clears it.
        val inSettings = mutableStateOf(false)
        runComposeUiTest {
            setContent { if (inSettings.value) TabsConfigScreen(state) { inSettings.value = false } else PSiprApp(state, windowBorder = false) }
            passGates()
            // Limiting the match to nodes under the tabBar tag keeps the same label elsewhere on
            // screen from satisfying the check.
            onNode(hasText(publicLabel) and hasAnyAncestor(hasTestTag("tabBar"))).assertExists()
            inSettings.value = true
            waitForIdle()
            // The switch on the row named Public.
            val y = onNodeWithText(Tab.Public.name).fetchSemanticsNode().boundsInRoot.center.y
            val switches = onAllNodes(isToggleable())
            // A switch and its row label are separate nodes. The switch is therefore picked as the
            // one whose vertical centre lies within 8 px of the Public label's centre.
            val i = switches.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - y) < 8f }
            switches[i].performClick()
            // The test does not go back to the shell until hiddenTabs holds the tab's name, so the
            // tab bar is checked only after the setting is stored.
            waitUntil(timeoutMillis = 10_000) { Tab.Public.name in state.hiddenTabs.value }
            inSettings.value = false
            waitForIdle()
            onNode(hasText(publicLabel) and hasAnyAncestor(hasTestTag("tabBar"))).assertDoesNotExist()
        }
    }
}
