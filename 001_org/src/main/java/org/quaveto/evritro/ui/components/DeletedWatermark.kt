package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Badge over the photo of a deleted account: a crossed-out person of [iconSize] on a translucent
 * black circle, [padDp] around the icon.
 */
@Composable
fun DeletedWatermark(modifier: Modifier = Modifier, iconSize: Dp = 18.dp, padDp: Int = 8) {
    Box(modifier.clip(CircleShape).background(Color.Black.copy(alpha = 0.45f)).padding(padDp.dp)) {
        Icon(Icons.Rounded.PersonOff, null, Modifier.size(iconSize), tint = Color.White)
    }
}
