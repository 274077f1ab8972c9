/*
 * Holds one tab's data: a required icon, an optional label resource or text, and a badge flag with
 * a count.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.StringResource

data class SegmentTab(
    val icon: ImageVector,
    val label: StringResource? = null,
    val badge: Boolean = false,
    val badgeCount: Int = 0,
    val text: String? = null,
)
