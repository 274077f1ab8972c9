/*
 * Draws a small badge with a rounded, translucent dark pill holding an icon and a bold localized
 * label, both tinted with the same status color. Callers place it with the modifier and may shrink
 * or enlarge it through the icon and text sizes.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.label_tip

const val TIP_BLUR_DP = 8

@Composable
fun TipWatermark(
    modifier: Modifier = Modifier,
    iconSize: Dp = 18.dp,
    textSize: Int = 12,
) {
    // Modifier order matters here: clipping comes before the background, so the 45% black fill
    // keeps the 8 dp rounded corners, and padding comes after it, so the fill also covers the
    // padded area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black.copy(alpha = 0.45f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null content description leaves the label text beside it to carry the meaning for
        // accessibility.
        Icon(
            imageVector = Icons.Rounded.WorkspacePremium,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = PsColors.statusOnline,
        )
        Spacer(Modifier.width(4.dp))
        // textSize is a plain Int turned into sp, so the default 12 becomes 12.sp and follows the
        // user's font scale.
        Text(
            text = stringResource(Res.string.label_tip),
            color = PsColors.statusOnline,
            fontSize = textSize.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Preview
@Composable
private fun TipWatermarkPreview() {
    // Shows the default badge, an 18 dp icon with 12 sp text, inside PsPreview.
    PsPreview { TipWatermark() }
}
