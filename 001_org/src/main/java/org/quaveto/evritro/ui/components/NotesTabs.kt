/*
 * Draws a horizontal strip of equal-width tabs from a list of SegmentTab entries, each showing an
 * icon and optionally a line of text. The caller owns the selection: the tab whose index equals
 * selected is drawn black with white bold text, and a click only reports its index through
 * onSelect. Fixed sizes come from the private NotesTabsLayout object.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun NotesTabs(
    tabs: List<SegmentTab>,
    selected: Int,
    onSelect: (Int) -> Unit,
) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = NotesTabsLayout.SIDE_DP.dp)
        .height(NotesTabsLayout.HEIGHT_DP.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
) {
    // Only the outer top corners are rounded: index 0 gets topStart and the last index gets
    // topEnd, so a single tab gets both.
    tabs.forEachIndexed { i, tab ->
        val shape = RoundedCornerShape(
            topStart = if (i == 0) NotesTabsLayout.RADIUS_DP.dp else 0.dp,
            topEnd = if (i == tabs.lastIndex) NotesTabsLayout.RADIUS_DP.dp else 0.dp,
            bottomStart = 0.dp,
            bottomEnd = 0.dp,
        )
        // A selected value outside the list's indices, such as -1, leaves every tab inactive.
        val active = i == selected
        val tint = if (active) Color.White else PsColors.textSecondary
        // weight(1f) splits the width equally; with four tabs each takes a quarter of the width
        // left after 2 dp padding on both sides.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(shape)
                .background(if (active) Color.Black else PsColors.tileBg)
                .clickable { onSelect(i) },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(tab.icon, null, Modifier.size(NotesTabsLayout.ICON_DP.dp), tint)
            // Literal text wins over the label resource, which is resolved only when text is null.
            val text = tab.text ?: tab.label?.let { stringResource(it) }
            // When both are null, neither the gap nor the text is added, so the icon sits alone in
            // the centre.
            text?.let {
                Spacer(Modifier.width(NotesTabsLayout.GAP_DP.dp))
                Text(
                    text = it,
                    color = tint,
                    fontSize = NotesTabsLayout.TEXT_SP.sp,
                    fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Plain integers here are turned into dp or sp where they are used.
 */
private object NotesTabsLayout {
    const val HEIGHT_DP = 38
    const val RADIUS_DP = 12
    const val ICON_DP = 14
    const val GAP_DP = 6
    const val TEXT_SP = 12
    const val SIDE_DP = 2
}
