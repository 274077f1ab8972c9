/*
 * Three fixed dp sizes, private to this file, named ring, dot and border.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.unit.dp

private object AccentPickerConst {
    val RING = 34.dp
    val DOT = 24.dp
    val BORDER = 2.dp
}
