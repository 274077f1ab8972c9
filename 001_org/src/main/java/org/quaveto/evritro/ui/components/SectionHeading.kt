/*
 * Renders a section heading by emitting its pieces straight into the caller's layout with no
 * container of its own, so the caller decides how they are arranged; a preview shows it inside
 * PsPreview.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Section heading: spacer, small grey title, spacer, divider, spacer.
 */
@Composable
fun SectionHeading(title: String) {
    // Gaps total 18 dp: 8 above the title, 4 before the divider and 6 after it.
    Spacer(modifier = Modifier.height(8.dp))
    Text(text = title, color = Color.Gray, fontSize = 12.sp)
    Spacer(modifier = Modifier.height(4.dp))
    HorizontalDivider(color = PsColors.surfaceDark)
    Spacer(modifier = Modifier.height(6.dp))
}

@Preview
@Composable
private fun SectionHeadingPreview() {
    PsPreview { SectionHeading(title = "ACTIVE") }
}
