/*
 * Draws a circular add button: a box clipped to a circle, filled with chipBg, outlined in
 * PsColors.frame, with an amber plus icon centred inside, all sized from TopicAddHeadLayout. The
 * preview renders it in PsPreview with a no-op click.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.topic_add_title

/**
 * Clip comes before background and clickable, so the fill and the click ripple stay inside the
 * circle.
 */
@Composable
fun TopicAddHead(onClick: () -> Unit) = Box(
    modifier = Modifier
        .size(TopicAddHeadLayout.SIZE_DP.dp)
        .clip(CircleShape)
        .background(chipBg)
        .border(TopicAddHeadLayout.BORDER_DP.dp, PsColors.frame, CircleShape)
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center
) {
    // The localized topic_add_title string serves as the icon's accessibility label.
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = stringResource(Res.string.topic_add_title),
        modifier = Modifier.size(TopicAddHeadLayout.ICON_DP.dp),
        tint = amber
    )
}

@Preview
@Composable
private fun TopicAddHeadPreview() = PsPreview {
    TopicAddHead {}
}
