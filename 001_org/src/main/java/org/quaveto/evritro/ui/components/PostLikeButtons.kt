/*
 * Draws a thumbs-up and a thumbs-down circular tap target, each followed by its count when that
 * count is positive. All children are emitted straight into the caller's layout scope, so the
 * caller's Row or other container decides their arrangement. Each button's icon and count turn
 * amber when its flag is set, and both buttons stop taking clicks for the user's own post. Taps
 * only invoke the given callbacks, so toggling the flags and counts is left to the caller.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbUp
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
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors

/**
 * The defaults are plain Ints turned into dp at the parameters: an 18 icon centred in a 32 button
 * leaves 7dp around it.
 */
private const val LIKE_BUTTON_DP = 32
private const val LIKE_ICON_DP = 18

/**
 * Комбо 👍 count / 👎 count.
 *
 * Кнопки "выключены" для собственного поста (`mine`).
 */
@Composable
fun PostLikeButtons(
    mine: Boolean,
    liked: Boolean,
    likeCount: Int,
    disliked: Boolean,
    dislikeCount: Int,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    buttonSize: Dp = LIKE_BUTTON_DP.dp,
    iconSize: Dp = LIKE_ICON_DP.dp,
) {
    // Inactive icons fall back to Gray, while inactive counts use the theme's secondary text
    // color.
    val likeTint = if (liked) amber else Color.Gray
    val dislikeTint = if (disliked) amber else Color.Gray
    val likeTextColor = if (liked) amber else PsColors.textSecondary
    val dislikeTextColor = if (disliked) amber else PsColors.textSecondary

    // Clipping before clickable keeps the touch ripple inside the circle, and with mine true the
    // icon still shows but onLike is never called.
    Box(
        modifier = Modifier
            .size(buttonSize)
            .clip(CircleShape)
            .clickable(enabled = !mine, onClick = onLike),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Rounded.ThumbUp,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = likeTint,
        )
    }
    // A count of zero or less shows no number, so a post with likeCount 0 displays only the icon.
    if (likeCount > 0) {
        Text(
            text = likeCount.toString(),
            color = likeTextColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    Spacer(modifier = Modifier.width(4.dp))
    // Built like the like button, but its clicks go to onDislike.
    Box(
        modifier = Modifier
            .size(buttonSize)
            .clip(CircleShape)
            .clickable(enabled = !mine, onClick = onDislike),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Rounded.ThumbDown,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = dislikeTint,
        )
    }
    if (dislikeCount > 0) {
        Text(
            text = dislikeCount.toString(),
            color = dislikeTextColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
