/*
 * Shows a small time label for a message timestamp, formatted by timeAgo. For the user's own
 * messages with a known status, it adds a status glyph in the same vertically centered row. The
 * caller's text color also tints the glyph whenever it differs from black.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.components.timeAgo
import org.quaveto.evritro.ui.icons.MsgStatusGlyph
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.MsgStatus

@Composable
fun TimeStamp(
    ts: Long,
    mine: Boolean,
    status: MsgStatus?,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Black,
) = Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    Text(
        text = timeAgo(ts),
        color = textColor,
        fontSize = 10.sp,
    )
    // Messages from others, and own messages whose status is null, show only the text, with no
    // spacer either.
    if (mine && status != null) {
        Spacer(modifier = Modifier.width(3.dp))
        // The default black text color leaves the glyph with its own tint.
        MsgStatusGlyph(
            status,
            true,
            tint = if (textColor != Color.Black) textColor else null
        )
    }
}

@Preview
@Composable
private fun TimeStampPreview() = PsPreview {
    // The preview keeps the default black text, so the glyph keeps its own tint.
    TimeStamp(
        ts = 1753648474102,
        mine = true,
        status = MsgStatus.SENT,
    )
}
