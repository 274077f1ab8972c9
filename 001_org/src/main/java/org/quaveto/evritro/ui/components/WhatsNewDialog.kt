/*
 * Shows a full-screen card with a bold heading, a fixed version label, the changelog notes and a
 * close pill, plus a design-time preview. The outer Box fills the screen and centres the card, and
 * the card takes in taps on itself so that only the pill calls onClose.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close_action
import evritro.shared.generated.resources.whats_new

/**
 * The notes go unchanged to ChangelogText in black, and onClose is called only when the pill is
 * tapped.
 */
@Composable
fun WhatsNewContent(
    notes: String,
    onClose: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Remembering the interaction source keeps one instance across recompositions instead of
        // making a new one each time.
        val source = remember { MutableInteractionSource() }
        // The clickable comes before the clip, so the card's tap area is its full unclipped
        // rectangle, while the colour and the 20.dp inner padding follow the rounded shape.
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .fillMaxWidth()
                // consumes clicks on the card without a ripple
                .clickable(interactionSource = source, indication = null) {}
                .clip(RoundedCornerShape(20.dp))
                .background(PsColors.online)
                .padding(20.dp),
        ) {
            Text(
                stringResource(Res.string.whats_new),
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                color = Color.Black,
            )
            // The version is a literal string, so it does not change with the notes passed in.
            Text(
                "v1.0.248",
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(12.dp))
            ChangelogText(notes, Color.Black)
            Spacer(Modifier.height(16.dp))
            // The clip comes before the clickable, so the press ripple stays inside the rounded
            // shape, and the padding comes after it, so the padded area also takes taps.
            Box(
                modifier = Modifier
                    .align(Alignment.End)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.Black)
                    .clickable { onClose() }
                    .padding(horizontal = 24.dp, vertical = 10.dp)
            ) {
                // Reuses the card colour as the text colour on the black pill.
                Text(
                    stringResource(Res.string.close_action),
                    color = PsColors.online,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Passes a two-line dash list and a close handler that does nothing.
 */
@Preview
@Composable
private fun WhatsNewContentPreview() {
    PsPreview {
        WhatsNewContent(
            notes = "- New features\n- Bug fixes",
            onClose = {},
        )
    }
}
