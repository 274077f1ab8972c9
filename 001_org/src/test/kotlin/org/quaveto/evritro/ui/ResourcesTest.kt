/*
 * Checks that generated Res accessors resolve strings, a drawable, and a font, and that a plain
 * classpath image loads. The composable check renders a label inside a composition and reads the
 * string it produced.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.app_icon
import evritro.shared.generated.resources.app_label
import evritro.shared.generated.resources.partners_totals
import kotlinx.coroutines.test.runTest
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ResourcesTest {
    @Test
    fun stringsImagesAndFontResolveThroughRes() = runTest {
        assertEquals("Quit", presenceQuitAction())
        assertEquals("Total 5 · paid 3 · unpaid 2", getString(Res.string.partners_totals, 5, 3, 2))
        val env = getSystemResourceEnvironment()
        // The icon bytes decode to a bitmap that is 128 pixels wide.
        assertEquals(128, getDrawableResourceBytes(env, Res.drawable.app_icon).decodeToImageBitmap().width)
        // Skia builds a typeface from the raw font bytes; a non-blank family name shows the data
        // parsed as a font.
        val face = FontMgr.default.makeFromData(Data.makeFromBytes(getFontResourceBytes(env, Res.font.app_label)))
        assertNotNull(face)
        assertTrue(face.familyName.isNotBlank())
        // ImageIO.read returns null when it cannot read the stream, so the assertion needs
        // icon.png on the test classpath.
        assertNotNull(ImageIO.read(Thread.currentThread().contextClassLoader.getResource("icon.png")))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun composableLabelFillsItsArgument() = runComposeUiTest {
        var label = ""
        // The label can only be read during composition, so the variable is filled there and
        // checked after waitForIdle.
        setContent { label = PayStrings.payWith("Card") }
        waitForIdle()
        assertEquals("Pay with Card", label)
    }
}
