package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider
import org.quaveto.evritro.p2p.IrohP2PEngine
import org.quaveto.evritro.vm.AppState
import kotlin.test.Test

/** The shell started with an AppState: the tab bar over the default tabs, and each tab's page on selection. */
class PSiprAppTest {
    private val here = object : LocationProvider {
        override suspend fun current() = GeoPoint(50.0755, 14.4378)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun tabBarShowsTheDefaultTabsAndEachSwitchesToItsPage() {
        val dir = Files.createTempDirectory("psipr").toFile()
        val before = System.getProperty("evritro.dataDir")
        System.setProperty("evritro.dataDir", dir.absolutePath)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            val state = AppState(
                scope = scope,
                eng = IrohP2PEngine(identityFile = File(dir, "identity.key")),
                store = DbLocalStore(),
                locationProvider = here,
            ) { GossipBackedDiscovery(File(dir, "disco.key")) }
            val shown = visibleTabs(promo = false, hidden = DEFAULT_HIDDEN_TABS)
            val labels = runBlocking { shown.associateWith { getString(it.label) } }
            runComposeUiTest {
                setContent { PSiprApp(state, windowBorder = false) }
                onNodeWithTag("page_${Tab.Nearby.name}").assertExists()
                for (t in shown) {
                    onNodeWithTag("tabBar").performScrollToNode(hasText(labels.getValue(t)))
                    onNodeWithText(labels.getValue(t)).performClick()
                    waitForIdle()
                    onNodeWithTag("page_${t.name}").assertExists()
                }
            }
        } finally {
            scope.cancel()
            if (before == null) System.clearProperty("evritro.dataDir") else System.setProperty("evritro.dataDir", before)
            dir.deleteRecursively()
        }
    }
}
