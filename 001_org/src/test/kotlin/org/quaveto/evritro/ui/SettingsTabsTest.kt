/*
 * Composes EditProfileScreen for a booted node and walks the settings tabs, then exports a backup
 * and restores it into a new data dir. Which tab the screen shows comes from SettingsTabMemory, so
 * every switch sets that value before the screen is recomposed. The backup test points user.home
 * at a temporary directory, exports there through the App tab, then switches evritro.dataDir and
 * imports only the profile and favourites before booting a fresh node on that directory.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.importAppData
import org.quaveto.evritro.data.reopenLocalStore
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.testNode
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Settings (EditProfileScreen): each tab's content, and the backup the App tab exports. */
@OptIn(ExperimentalTestApi::class)
class SettingsTabsTest {
    @Test
    fun theDebugSubsAboutAndHelpTabsShowTheirContentAndAPaidTabsLockOffersTheSubscription() = withNodes(1) { (n), _ ->
        bootAll(listOf(n), listOf("Alice"))
        // Runs an empty compose test and discards any exception from it before the real one
        // starts.
        runCatching { runComposeUiTest { } }
        // Changing this state value alters the key below, which rebuilds EditProfileScreen.
        val tab = mutableStateOf(SettingsTab.Debug)
        runComposeUiTest {
            // The screen opens on the remembered tab; a new key opens it again on the next one.
            fun open(t: SettingsTab) { SettingsTabMemory.tab.value = t; tab.value = t; waitForIdle() }
            SettingsTabMemory.tab.value = SettingsTab.Debug
            // Without the key, the screen would keep the tab it opened on and ignore later changes
            // to SettingsTabMemory.
            setContent { key(tab.value) { EditProfileScreen(n.state, onBack = {}) } }
            onNodeWithText("Antispam").assertExists()
            open(SettingsTab.Subs)
            // Shows one line marked "Not activated" for each PaidFeature entry, because nothing
            // has been paid.
            assertEquals(PaidFeature.entries.size, onAllNodesWithText("Not activated").fetchSemanticsNodes().size)
            onNodeWithText("Have a promo code?").assertExists()
            onNodeWithText("Activate").performClick()
            onNodeWithText("Paid feature").assertExists()
            open(SettingsTab.About)
            onNodeWithText("Thanks to:").assertExists()
            open(SettingsTab.Tabs)
            onNodeWithText("\uD83D\uDD12").performClick()
            onNodeWithText("Paid feature").assertExists()
        }
        assertTrue(helpPdfSupported())
    }

    @Test
    fun aBackupExportedWithAPasswordAndTwoCategoriesRestoresThemInANewDataDir() {
        val home = Files.createTempDirectory("home").toFile()
        // A 64-character id made of one repeated letter serves as the favourite that is checked
        // after the restore.
        val fav = "f".repeat(64)
        // The export writes evritro.zip into this home directory, which is where the restore reads
        // it from.
        withNodes(1, mapOf("user.home" to home.path)) { (n), root ->
            bootAll(listOf(n), listOf("Alice"))
            n.state.toggleFavorite(fav)
            n.state.favorites.first { fav in it }
            // The backup reads the app's shared store, here the node's data dir.
            reopenLocalStore()
            runCatching { runComposeUiTest { } }
            runComposeUiTest {
                SettingsTabMemory.tab.value = SettingsTab.App
                setContent { EditProfileScreen(n.state, onBack = {}) }
                onNodeWithText("Set password").performClick()
                // The first text field takes the password and the second its repeat; both must
                // match for Save to store it.
                onAllNodes(hasSetTextAction())[0].performTextInput("tajne")
                onAllNodes(hasSetTextAction())[1].performTextInput("tajne")
                onNodeWithText("Save").performClick()
                waitUntil(timeoutMillis = 10_000) { n.state.backupPassword.value == "tajne" }
                onNodeWithText("Export backup").performClick()
                waitForIdle()
                // All but My profile (first) and Favourites (third) switched off.
                listOf(1, 3, 4, 5, 6, 7).forEach { onAllNodes(isToggleable())[it].performClick() }
                // Two nodes now read "Export backup"; the last one is the dialog's confirm button.
                onAllNodes(hasText("Export backup")).onLast().performClick()
                waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Backup finished", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            }
            // A first start on a new data dir imports it, as the start chooser's import does with the picked file.
            val dir = File(root, "new")
            // reopenLocalStore opens the store on this new directory, so the import writes there
            // instead of the node's old directory.
            System.setProperty("evritro.dataDir", dir.path)
            reopenLocalStore()
            val bytes = File(home, "evritro.zip").readBytes()
            // Restores only Profile and Favorites; an error from the wrong password or a bad
            // archive would make ok false.
            assertTrue(importAppData(bytes, "tajne", setOf(BackupCategory.Profile, BackupCategory.Favorites)) {}.ok)
            val m = testNode(dir)
            try {
                m.state.boot()
                m.state.ready.first { it }
                m.state.favorites.first { fav in it }
                assertEquals("Alice", m.state.myProfile.value.displayName)
                // The backup password comes back with the profile category.
                assertEquals("tajne", m.state.backupPassword.value)
            } finally {
                m.close()
            }
        }
        // Removes the temporary home directory once the nodes have been closed.
        home.deleteRecursively()
    }
}
