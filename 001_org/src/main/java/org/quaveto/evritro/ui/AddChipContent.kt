/*
 * Draws a rounded chip with a gray plus icon inside a lazy list item; tapping it sets the shared
 * showAdd state to true for whatever reads that state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

internal class AddChipContent(
    private val showAdd: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered so that one lambda instance survives recompositions.
        val onClick = remember { { showAdd.value = true } }
        // Clip comes before background and clickable so that the fill and the ripple follow the
        // rounded corners; padding comes last so the whole padded chip is tappable.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(chipBg)
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            // The icon has no content description, so accessibility services do not announce it.
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.Gray,
            )
        }
    }
}
