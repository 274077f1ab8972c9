/*
 * Draws a 36 dp circular chip that shows the current grid kind's icon. A tap passes
 * gridKind.value.next() to state.setGridKind instead of writing gridKind itself, so the icon
 * changes when the gridKind State does, not when the call is made.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import org.quaveto.evritro.core.GridKind
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * Takes a read-only State rather than a plain GridKind, so reading .value during composition
 * subscribes the chip to later changes.
 */
private class GridKindButton(
    private val state: AppState,
    private val gridKind: State<GridKind>,
) {
    @Suppress("US")
    @Composable
    operator fun invoke(item: LazyItemScope) = Box(
        Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(chipBg)
            .border(1.5.dp, PsColors.online, CircleShape)
            // Each tap cycles to the next grid layout
            .clickable { state.setGridKind(gridKind.value.next()) },
        contentAlignment = Alignment.Center,
    ) {
        // No contentDescription is given, so accessibility services announce no label for this
        // icon.
        Icon(
            imageVector = gridKind.value.icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }
}
