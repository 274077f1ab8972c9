package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Panel framing: a 2dp gutter on the sides and bottom around the black
 * content panel, clipped to 20dp rounded corners.
 */
fun Modifier.framedPanel(): Modifier = this
    .padding(start = 2.dp, top = 0.dp, end = 2.dp, bottom = 2.dp)
    .clip(RoundedCornerShape(20.dp))
    .background(Color.Black)

/** Like [framedPanel], but only the bottom corners are rounded so the panel joins the tabs above it. */
fun Modifier.framedPanelUnderTabs(): Modifier = this
    .padding(start = 2.dp, top = 0.dp, end = 2.dp, bottom = 2.dp)
    .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 20.dp, bottomStart = 20.dp))
    .background(Color.Black)

/**
 * The outer window frame: a rounded-rect filled and bordered with the
 * frame color, with 4dp padding inside for the content.
 */
fun Modifier.windowFrame(): Modifier {
    // One shape serves both clip and border so the 2dp stroke follows the same 20dp corners the
    // fill is clipped to.
    val shape = RoundedCornerShape(20.dp)
    // Order matters: clip comes first so background and border stay inside the rounded corners,
    // and padding comes last so content starts 4dp in, past the 2dp border.
    return this
        .clip(shape)
        .background(PsColors.frame)
        .border(2.dp, PsColors.frame, shape)
        .padding(4.dp)
}
