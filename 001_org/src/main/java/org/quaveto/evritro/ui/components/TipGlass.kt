/*
 * Applies a blur-only haze effect with an 8 dp radius, no noise and no tint.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect

fun Modifier.tipGlass(state: HazeState): Modifier = this.hazeEffect(state) {
    blurRadius = 8.dp
    noiseFactor = 0f
    tints = emptyList()
}
