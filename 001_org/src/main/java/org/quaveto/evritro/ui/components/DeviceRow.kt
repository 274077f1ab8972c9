/*
 * Renders one device entry in Compose: a round badge with an icon picked from the device kind, a
 * bold name with an optional muted detail line, and an optional caller-supplied trailing
 * composable. The active flag only adds a colored ring to the badge. deviceGlyph maps the nullable
 * kind to an icon, and a null kind gets a generic one. A preview shows an active desktop row
 * inside PsPreview.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.TabletAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.DeviceKind
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Generic device entry: a circular badge with the device glyph + name + secondary
 * detail line, with an optional trailing slot.
 */
@Composable
fun DeviceRow(
    name: String,
    detail: String,
    active: Boolean,
    kind: DeviceKind? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clip comes before the background, so the tile color fills a circle. The border uses
        // the same CircleShape, so the ring follows the badge edge.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(PsColors.TileBg)
                .then(
                    if (active) {
                        Modifier.border(2.dp, PsColors.Online, CircleShape)
                    } else {
                        // A bare Modifier adds nothing, so an inactive badge keeps its 34dp size
                        // and simply has no ring.
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Devices get a glyph matching their kind, falling back to the generic
            // devices icon when the kind is unknown.
            Icon(
                imageVector = deviceGlyph(kind),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.width(12.dp))

        // weight(1f) gives the text column all the width left over, which pushes any trailing slot
        // to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = name,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // A blank detail such as "" or "  " drops the second line entirely, leaving only the
            // name beside the badge.
            if (detail.isNotBlank()) {
                Text(
                    text = detail,
                    color = PsColors.TextMuted,
                    fontSize = 12.sp,
                )
            }
        }

        // The 8dp gap is added only together with a trailing slot, so rows without one end flush
        // at the text column.
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            trailing()
        }
    }
}

/**
 * The when has no else branch, so each DeviceKind value needs its own arm here, and a new value
 * will not compile until it is mapped.
 */
private fun deviceGlyph(kind: DeviceKind?): ImageVector = when (kind) {
    DeviceKind.PHONE -> Icons.Rounded.Smartphone
    DeviceKind.TABLET -> Icons.Rounded.TabletAndroid
    DeviceKind.DESKTOP -> Icons.Rounded.Computer
    DeviceKind.WEB -> Icons.Rounded.Public
    null -> Icons.Rounded.Devices
}

@Preview
@Composable
private fun DeviceRowPreview() = PsPreview {
    DeviceRow(
        name = "dev-desktop",
        detail = "online · aes-256-gcm",
        active = true,
        kind = DeviceKind.DESKTOP,
    )
}
