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
        var back = false
        runComposeUiTest {
            setContent { EditProfileScreen(n.state, onBack = { back = true }) }
            onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Alicia")
            onNodeWithText("Save").performScrollTo().performClick()
            waitUntil(timeoutMillis = 10_000) { n.state.myProfile.value.displayName == "Alicia" }
        }
        assertEquals("Alicia", n.state.myProfile.value.displayName)
        assertTrue(back)
    }
}
