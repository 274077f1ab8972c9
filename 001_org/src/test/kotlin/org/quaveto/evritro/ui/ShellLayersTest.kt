/*
 * Compose UI tests check the layers PSiprApp puts over its tabs: the age gate and terms, the start
 * chooser, and dialogs for other devices' asks. The file also holds the typeBirthDate and
 * passGates helpers that the other shell tests use. typeBirthDate fills the three editable fields
 * under the ageGate tag in day, month, year order and confirms. passGates calls it with an adult
 * date and then accepts the terms. The CLI test tees System.out into a buffer so it can read the
 * printed code, and restores the stream in a finally block.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.age_gate_blocked
import evritro.shared.generated.resources.age_gate_confirm
import evritro.shared.generated.resources.new_profile
import evritro.shared.generated.resources.takeover_transfer
import evritro.shared.generated.resources.terms_accept
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.DeviceKind
import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.vm.awaitTakeover
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.withNodes
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Types [day].[month].[year] into the age gate's boxes and confirms. */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.typeBirthDate(day: String, month: String, year: String) {
    // The boxes are taken in semantics order, and indices 0, 1 and 2 are used as day, month and
    // year.
    val boxes = onAllNodes(hasSetTextAction() and hasAnyAncestor(hasTestTag("ageGate")))
    boxes[0].performTextReplacement(day)
    boxes[1].performTextReplacement(month)
    boxes[2].performTextReplacement(year)
    // getString suspends, and this helper is not suspending, so the label is read under
    // runBlocking.
    onNodeWithText(runBlocking { getString(Res.string.age_gate_confirm) }).performClick()
    waitForIdle()
}

/** The shell's gates passed the way a user does: an adult birth date, then the terms accepted. */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeUiTest.passGates() {
    // 01.01.1990 is adult whatever the current date.
    typeBirthDate("01", "01", "1990")
    onNodeWithText(runBlocking { getString(Res.string.terms_accept) }).performClick()
    waitForIdle()
}

/** The layers the shell hosts over its tabs: the gates, the start chooser and the asks of other devices. */
class ShellLayersTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theAgeGateAndTermsBlockAFreshStateUntilPassed() = withNodes(1) { (node), _ ->
        val confirm = getString(Res.string.age_gate_confirm)
        val accept = getString(Res.string.terms_accept)
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            // A fresh state opens on the age gate.
            onNodeWithText(confirm).assertExists()
            // 31 February is no date: the gate stays.
            typeBirthDate("31", "02", "1990")
            onNodeWithText(confirm).assertExists()
            passGates()
            // Once both gates are passed, neither is shown and the tab bar is visible.
            onNodeWithText(confirm).assertDoesNotExist()
            onNodeWithText(accept).assertDoesNotExist()
            onNodeWithTag("tabBar").assertExists()
        }
        assertEquals(true, node.state.adult.value)
        assertTrue(node.state.termsAccepted.value)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun anUnderageBirthDateLeavesOnlyTheBlockedMessage() = withNodes(1) { (node), _ ->
        val blocked = getString(Res.string.age_gate_blocked)
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            // The year is ten years before the current one, which makes the user at most ten.
            typeBirthDate("01", "01", (java.time.LocalDate.now().year - 10).toString())
            onNodeWithText(blocked).assertExists()
            // Blocking removes the date boxes, leaving only the message.
            onAllNodes(hasSetTextAction() and hasAnyAncestor(hasTestTag("ageGate"))).assertCountEquals(0)
        }
        assertEquals(false, node.state.adult.value)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aBootedNodeWithoutAProfileShowsTheStartChooserWhoseNewProfileOpensTheEditor() = withNodes(1) { (node), _ ->
        node.state.boot()
        node.state.ready.first { it }
        val newProfile = getString(Res.string.new_profile)
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            passGates()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(newProfile).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(newProfile).performClick()
            waitForIdle()
            // The chooser is gone and the profile editor is pushed.
            onNodeWithText(newProfile).assertDoesNotExist()
            onNodeWithTag("nav_EditProfile").assertExists()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aDevicesTakeoverAskIsAnsweredFromTheShell() = withNodes(1) { (node), _ ->
        val ask = TakeoverAsk(node = "other-device", deviceName = "Phone of Alice", deviceKind = DeviceKind.PHONE, appVersion = "1.4")
        val transfer = getString(Res.string.takeover_transfer)
        runComposeUiTest {
            setContent { PSiprApp(node.state, windowBorder = false) }
            passGates()
            // awaitTakeover suspends until the dialog is answered, so it runs in async on the
            // node's scope.
            val answer = node.scope.async { node.state.awaitTakeover(ask) }
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Phone of Alice").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(transfer).performClick()
            waitForIdle()
            // The Transfer button yields TRANSFER, and the dialog closes.
            assertEquals(TakeoverMode.TRANSFER, runBlocking { answer.await() })
            onNodeWithText("Phone of Alice").assertDoesNotExist()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aCliAskIsApprovedOnThePairedAppWithTheCodeTheCliPrinted() = twoNodes { cli, app ->
        // The asker prints the code on its terminal; the test reads it there as the user would.
        val out = System.out
        val printed = ByteArrayOutputStream()
        // Each byte goes to the original stream and also into the buffer. The buffer is locked
        // because the CLI side writes from another coroutine while the test reads. The PrintStream
        // flushes automatically.
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { out.write(b); synchronized(printed) { printed.write(b) } }
        }, true))
        try {
            runComposeUiTest {
                setContent { PSiprApp(app.state, windowBorder = false) }
                passGates()
                // The approval request runs on the CLI node's scope and suspends until the app
                // side decides.
                val approved = cli.scope.async { cli.state.requestCliApproval("wall post", "hello", app.state.myNodeId) }
                waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("wall post").fetchSemanticsNodes().isNotEmpty() }
                // The code is the six digits after "kód" in the captured output; "… kód 123456"
                // yields "123456". The !! fails the test if no code was printed.
                val code = Regex("kód (\\d{6})").find(synchronized(printed) { printed.toString(Charsets.UTF_8) })!!.groupValues[1]
                // The dialog is the newest layer: its code field and its approve button come last.
                val fields = onAllNodes(hasSetTextAction())
                // The newest dialog's field and button come last in semantics order, so the code
                // goes into the last editable field and the last button approves.
                fields[fields.fetchSemanticsNodes().size - 1].performTextInput(code)
                val buttons = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
                buttons[buttons.fetchSemanticsNodes().size - 1].performClick()
                waitForIdle()
                // The CLI request returns true, and the dialog is gone.
                assertTrue(runBlocking { approved.await() })
                onNodeWithText("wall post").assertDoesNotExist()
            }
        } finally {
            // System.out is restored even when the test fails.
            System.setOut(out)
        }
    }
}
