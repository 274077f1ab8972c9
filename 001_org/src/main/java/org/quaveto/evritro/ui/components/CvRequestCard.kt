/*
 * Draws a request card with a message and, beneath it, exactly one of three bottom rows: a sent
 * label, a no-card label, or a send button. An outer full-width box pins the card to the start
 * edge, and the card's width is capped by CvRequestCardLayout.MAX_WIDTH_DP. The caller owns both
 * flags: tapping the button only calls onSend, so the sent label appears only once the caller
 * recomposes with sent = true.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.sent
import evritro.shared.generated.resources.staff_no_card
import evritro.shared.generated.resources.worker_send

@Composable
fun CvRequestCard(
    text: String,
    hasCard: Boolean,
    sent: Boolean,
    onSend: () -> Unit,
) {
    // Alignment.CenterStart keeps the narrower card at the start edge instead of centering it; the
    // 3dp vertical padding spaces stacked cards.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Clip comes before background so the surface fill gets rounded corners, and padding comes
        // after it so the 12dp inset lies inside the fill.
        Column(
            modifier = Modifier
                .widthIn(max = CvRequestCardLayout.MAX_WIDTH_DP.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.surface)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = text, color = Color.White, fontSize = 14.sp)
            Spacer(Modifier.height(10.dp))
            // Send button only while not yet sent and a card is available
            when {
                // Branches are checked in order, so sent = true with hasCard = false still shows
                // the sent label, not the no-card message.
                sent -> Text(stringResource(Res.string.sent), color = PsColors.textSecondary, fontSize = 12.sp)
                !hasCard -> Text(stringResource(Res.string.staff_no_card), color = PsColors.textSecondary, fontSize = 12.sp)
                else -> PillButton(Res.string.worker_send, enabled = true, onClick = onSend)
            }
        }
    }
}

@Preview
@Composable
private fun CvRequestCardPreview() = PsPreview {
    // With hasCard = true and sent = false, this preview renders the send-button branch.
    CvRequestCard("HR → Crew: please send your workers' CVs", hasCard = true, sent = false, onSend = {})
}
