/*
 * Hides the software keyboard when a controller is given; a null controller does nothing.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.platform.SoftwareKeyboardController

private fun hideKeyboard(keyboard: SoftwareKeyboardController?) { keyboard?.hide() }
