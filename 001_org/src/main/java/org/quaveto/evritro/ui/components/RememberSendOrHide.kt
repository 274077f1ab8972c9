package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardHide
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import org.quaveto.evritro.core.KeyboardHideButton
import org.quaveto.evritro.platformName

/**
 * Remembers the send control, swapped for a keyboard hide button
 * on iOS while the software keyboard is visible.
 * The setting lives in [KeyboardHideButton]; on non-iOS, with the
 * keyboard hidden, or when the user disabled it, returns
 * [sendIcon]/[onSend] unchanged.
 */
@Composable
fun rememberSendOrHide(sendIcon: ImageVector, onSend: () -> Unit): SendOrHide {
    ComposerPresence.Register()
    val keyboard = LocalSoftwareKeyboardController.current
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    // A positive bottom IME inset, in pixels, means the software keyboard is showing; zero means
    // it is hidden.
    val imeVisible = ime.getBottom(density) > 0
    val hideBtnOn by KeyboardHideButton.enabled.collectAsState()
    return if (platformName() == "iOS" && imeVisible && hideBtnOn) {
        // With no keyboard controller the hide icon still shows, but tapping it does nothing.
        SendOrHide(Icons.Rounded.KeyboardHide) { keyboard?.hide() }
    } else SendOrHide(sendIcon, onSend)
}
