package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.staff_open_card
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.ui.components.StaffCardScreen
import org.quaveto.evritro.ui.components.pickWorkerCv
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.withNodes

@OptIn(ExperimentalTestApi::class)
class StaffCardTest {
    // Bob's business lists Alice as staff without her card. In Settings → Restaurant his staff
    // menu opens her card, which his node fetches from hers and shows.
    @Test
    fun theStaffMenuOpensAMembersCardFetchedFromTheMember() = twoNodes { alice, bob ->
        alice.state.saveWorkerCard(WorkerCard(firstName = "Alice", position = "Chef")).join()
        val member = StaffMember(alice.state.myNodeId, "Alice A.")
        bob.state.saveBusinessInfo(BusinessInfo(name = "U Boba", food = true, staff = listOf(member))).join()
        // Test code alone turns the business page on, as the paid switch would.
        bob.state.setRestaurant(true).join()
        SettingsTabMemory.tab.value = SettingsTab.Restaurant
        val openCard = getString(Res.string.staff_open_card)
        try {
            runComposeUiTest {
                setContent { PSiprApp(bob.state, windowBorder = false) }
                passGates()
                waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Alice").fetchSemanticsNodes().isNotEmpty() }
                // The own avatar on the Nearby page pushes the Settings screen.
                onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("page_${Tab.Nearby.name}"))).onFirst().performClick()
                waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Alice A.").fetchSemanticsNodes().isNotEmpty() }
                // Her ring stands above her name.
                onNodeWithText("Alice A.").performTouchInput { click(Offset(centerX, -30.dp.toPx())) }
                onNodeWithText(openCard).performClick()
                waitForIdle()
                onNodeWithTag("nav_Staff").assertExists()
                waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Chef").fetchSemanticsNodes().isNotEmpty() }
            }
        } finally {
            SettingsTabMemory.tab.value = SettingsTab.Me
        }
    }

    // A CV over 2 MiB is refused and leaves the form as it was; one within the limit is kept.
    @Test
    fun aCvOverTheLimitIsRefusedAndOneWithinItKept() = runBlocking {
        val form = mutableStateOf(WorkerCard(position = "Chef"))
        pickWorkerCv({ "big.pdf" to ByteArray(2 * 1024 * 1024 + 1) }, form)
        assertNull(form.value.cv)
        pickWorkerCv({ "cv.pdf" to ByteArray(2 * 1024 * 1024) }, form)
        assertEquals("cv.pdf", form.value.cvName)
    }

    // The card's own photos show on the staff card, here with no listing photo beside them.
    @Test
    fun theStaffCardShowsTheCardsOwnPhoto() = withNodes(1) { (n), _ ->
        n.state.boot()
        n.state.ready.first { it }
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 64, 64) }.dispose()
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        n.state.saveWorkerCard(WorkerCard(firstName = "Alice", position = "Chef", photos = listOf(Photo("p1", png)))).join()
        runComposeUiTest {
            setContent { Box(Modifier.size(300.dp, 600.dp)) { StaffCardScreen(n.state, StaffMember(n.state.myNodeId, "Alice A."), {}, {}) } }
            // The middle of the square photo at the top.
            waitUntil(timeoutMillis = 10_000) {
                val s = onRoot().captureToImage().toPixelMap()
                val p = s[s.width / 2, s.width / 2]
                p.red > 0.9f && p.green < 0.1f && p.blue < 0.1f
            }
        }
    }
}
