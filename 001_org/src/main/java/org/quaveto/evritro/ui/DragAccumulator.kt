/*
 * Adds each horizontal drag amount to a shared float total, which other swipe handlers reset and
 * read.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class DragAccumulator(
    private val total: Ref.FloatRef,
) : (PointerInputChange, Float) -> Unit {

    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        total.element += dragAmount
    }
}
