/*
 * A no-argument callback that hands onReorder the entries of order's value at call time that also
 * appear in selected, keeping order's sequence.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

internal class ReorderSelectedAction(
    private val onReorder: (List<String>) -> Unit,
    private val order: MutableState<List<String>>,
    private val selected: List<String>,
) : () -> Unit {
    override fun invoke() {
        onReorder(order.value.filter { it in selected })
    }
}
