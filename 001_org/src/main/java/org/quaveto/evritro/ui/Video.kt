/*
 * Holds only a design-time preview, which draws a 320 by 180 dp black box inside PsPreview; no
 * player is rendered.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

@Preview
@Composable
private fun VideoPlayerPreview() = PsPreview {
    Box(Modifier.size(320.dp, 180.dp).background(Color.Black))
}
