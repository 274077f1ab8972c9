/*
 * Renders a full-screen placeholder with an empty-list icon above a localized coming-soon label,
 * centered on the frame background color. The outer Box fills the available space and centers its
 * only child. Inside it, the Column stacks the icon and text and centers them horizontally. It
 * takes no parameters and holds no state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.tab_coming_soon

@Composable
fun ComingSoonScreen() {
    Box(Modifier.fillMaxSize().background(PsColors.frame), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            EmptyListIcon()
            // The 8.dp top padding sets the label apart from the icon, and the secondary text
            // color at 13.sp keeps the label muted.
            Text(
                text = stringResource(Res.string.tab_coming_soon),
                modifier = Modifier.padding(top = 8.dp),
                color = PsColors.textSecondary,
                fontSize = 13.sp,
            )
        }
    }
}
