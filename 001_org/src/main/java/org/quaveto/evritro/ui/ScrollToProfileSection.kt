package org.quaveto.evritro.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.DeepLinks

/**
 * Scroll to the section once its position is known, once per
 * request.
 */
internal suspend fun scrollToProfileSection(
    node: String,
    ss: ScrollState,
    tlSectionY: MutableState<Float?>,
) {
    // The request stays pending until the section's position is known.
    val y = tlSectionY.value ?: return
    if (DeepLinks.openProfilePrivate.value == node) {
        // Cleared before scrolling, so each request scrolls only once.
        DeepLinks.openProfilePrivate.value = null
        ss.animateScrollTo(y.toInt())
    }
}
