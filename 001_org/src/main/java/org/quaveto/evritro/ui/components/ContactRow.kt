/*
 * Draws one tappable contact row: a 54dp square avatar tile, a column with the name and optional
 * details, and a small status dot at the end. A tap calls onOpen with the row's id, and a long
 * press calls onLongClick when one is given. The avatar is built from the profile's avatar bytes.
 * A profile flagged deleted gets its image blurred, tinted red and watermarked. Two previews show
 * a normal row, a dashed-frame row with an extra line, and a row with no profile.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun ContactRow(
    id: String,
    profile: Profile?,
    fallbackName: String,
    distanceKm: Double?,
    dotColor: Color,
    frameColor: Color = PsColors.frame,
    frameDashed: Boolean = false,
    extraLine: (@Composable () -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onOpen: (String) -> Unit,
) {
    // Padding comes after combinedClickable, so the padded area is part of the touch target too.
    // Passing a null onLongClick leaves the row with only the tap action.
    Row(
        Modifier.fillMaxWidth()
            .combinedClickable(onLongClick = onLongClick) { onOpen(id) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dashed and solid frames use the same width, colour and 10dp corner radius, so
        // switching frameDashed only changes the line style.
        Box(
            Modifier.size(54.dp).clip(RoundedCornerShape(10.dp)).background(PsColors.tileBg).then(
                if (frameDashed) Modifier.dashedBorder(1.5.dp, frameColor, 10.dp)
                else Modifier.border(1.5.dp, frameColor, RoundedCornerShape(10.dp)),
            ),
        ) {
            // A null profile counts as not deleted, so its tile gets no overlay.
            val deleted = profile?.deleted == true
            val bytes = profile?.getAvatarBytes()
            // The image is clipped to the tile's corner radius. It is blurred only for deleted
            // profiles. The trailing lambda fills the tile with the plain tile background.
            BytesImage(bytes, Modifier.fillMaxSize().clip(RoundedCornerShape(10.dp)).then(if (deleted) Modifier.blur(8.dp) else Modifier), ContentScale.Crop) {
                Box(Modifier.fillMaxSize().background(PsColors.tileBg))
            }
            // Order matters here: the red tint is drawn over the image, and the watermark is drawn
            // on top of the tint.
            if (deleted) {
                Box(Modifier.fillMaxSize().background(PsColors.danger.copy(alpha = 0.35f)))
                DeletedWatermark(Modifier.align(Alignment.Center), 12.dp, 9)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A missing or blank display name falls back to fallbackName, so the name line always
            // has text.
            val name = profile?.displayName?.takeIf { it.isNotBlank() } ?: fallbackName
            Text(name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // The second line is only created when it has content to show.
            if (extraLine != null || distanceKm != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (extraLine != null) {
                        // The extra line takes the remaining width, which keeps the distance at
                        // the right end. The 8dp gap is added only when both are present.
                        Box(Modifier.weight(1f)) { extraLine() }
                        if (distanceKm != null) Spacer(Modifier.width(8.dp))
                    }
                    if (distanceKm != null) {
                        // Below one kilometre the distance is shown in metres
                        val dStr = if (distanceKm < 1) "${(distanceKm * 1000).toInt()} m" else "${distanceKm.toInt()} km"
                        Text(dStr, color = PsColors.textSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
        Box(Modifier.size(12.dp).clip(CircleShape).background(dotColor))
    }
}

@Preview
@Composable
private fun ContactRowPreview() = PsPreview {
    Column(Modifier.fillMaxWidth().background(PsColors.bg)) {
        // With distanceKm 1.4, this row shows "1 km".
        ContactRow(
            id = "a", profile = Profile(nodeId = "a", displayName = "Alex"),
            fallbackName = "Alex", distanceKm = 1.4,
            dotColor = PsColors.green, onOpen = {},
        )
        ContactRow(
            id = "b", profile = Profile(nodeId = "b", displayName = "Lena"),
            fallbackName = "Lena", distanceKm = 3.9,
            dotColor = PsColors.green, frameColor = PsColors.local, frameDashed = true,
            extraLine = { Text("On me", color = PsColors.dot(2), fontSize = 10.sp) },
            onOpen = {},
        )
    }
}

@Preview
@Composable
private fun ContactRowSpamPreview() = PsPreview {
    // With a null profile and no distance, the row shows "Unknown" with only the BLOCKED line,
    // over an undimmed plain tile.
    ContactRow(
        id = "spam", profile = null, fallbackName = "Unknown", distanceKm = null,
        dotColor = PsColors.red, frameColor = PsColors.red,
        extraLine = { Text("BLOCKED", color = PsColors.danger, fontSize = 10.sp, fontWeight = FontWeight.Bold) },
        onOpen = {},
    )
}
