/*
 * Zeroes the shared drag total when a drag starts, and ignores the start offset.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class ResetDragTotalAction(
    private val total: Ref.FloatRef,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        total.element = 0f
    }
}
