package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes

/** Settings → Me: a name typed in the form is own profile's name once saved. */
class EditProfileScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aNameChangedInTheFormIsTheProfilesNameAfterSave() = withNodes(1) { (n), _ ->
        bootAll(listOf(n), listOf("Alice"))
        // Exceptions left by earlier tests' node teardown are reported to the next UI test that starts;
        // this empty one takes them.
        runCatching { runComposeUiTest { } }
        var back = false
        // The Settings screen opens on the tab last chosen, which other tests change.
        SettingsTabMemory.tab.value = SettingsTab.Me
        runComposeUiTest {
            setContent { EditProfileScreen(n.state, onBack = { back = true }) }
            onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Alicia")
            onNodeWithText("Save").performScrollTo().performClick()
            waitUntil(timeoutMillis = 10_000) { n.state.myProfile.value.displayName == "Alicia" }
        }
        assertEquals("Alicia", n.state.myProfile.value.displayName)
        assertTrue(back)
        // The node's own jobs end before it is torn down, so none of them fails later in another test.
        withTimeoutOrNull(10_000) { n.state.scope.coroutineContext.job.cancelAndJoin() }
    }
}
