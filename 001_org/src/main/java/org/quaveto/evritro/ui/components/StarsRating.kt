/*
 * Renders a compact star rating as a row of icons sized by starSize and spaced 1 dp apart, with no
 * content description.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Values outside 0 to 5 are not clamped, but they behave like the nearest bound. With stars = 3,
 * indices 0, 1 and 2 are tinted and 3 and 4 are muted. Zero or a negative value mutes all five,
 * and 7 lights all five.
 */
@Composable
fun StarsRating(stars: Int, starSize: Dp = 12.dp) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(space = 1.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Always five stars; the first `stars` ones are highlighted.
        repeat(5) { i ->
            Icon(
                imageVector = Icons.Rounded.Star,
                contentDescription = null,
                modifier = Modifier.size(starSize),
                tint = if (i < stars) PsColors.online else PsColors.textMuted,
            )
        }
    }
}

/**
 * Previews the highest rating, with every star highlighted.
 */
@Preview
@Composable
private fun StarsRatingPreview() = PsPreview {
    StarsRating(
        stars = 5,
        starSize = 12.dp,
    )
}
