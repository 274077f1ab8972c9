/*
 * Rect callback that ignores the bounds and opens business id.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.geometry.Rect

private class OpenBusinessOnRect(
    val onOpenBusiness: (String) -> Unit,
    val id: String,
) : (Rect) -> Unit {
    override fun invoke(bounds: Rect) { onOpenBusiness(id) }
}
