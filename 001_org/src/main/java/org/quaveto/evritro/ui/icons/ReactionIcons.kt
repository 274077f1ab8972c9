/*
 * Turns a reaction emoji into a Material rounded icon, using a table built once by pairing
 * Reactions.REACTION_EMOJIS with an icon list, and falls back to a heart.
 */
package org.quaveto.evritro.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.SentimentNeutral
import androidx.compose.material.icons.rounded.SentimentVeryDissatisfied
import androidx.compose.material.icons.rounded.SentimentVerySatisfied
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.ui.graphics.vector.ImageVector
import org.quaveto.evritro.core.Reactions

/**
 * zip pairs by index and stops at the shorter list, so icon order must match emoji order; any
 * emoji past the eighth gets no entry and shows the heart, and a repeated emoji keeps its last
 * icon.
 */
private val REACTION_ICONS: Map<String, ImageVector> = Reactions.REACTION_EMOJIS.zip(
    listOf(
        Icons.Rounded.ThumbUp,
        Icons.Rounded.Favorite,
        Icons.Rounded.SentimentVerySatisfied,
        Icons.Rounded.SentimentNeutral,
        Icons.Rounded.SentimentVeryDissatisfied,
        Icons.Rounded.VolunteerActivism,
        Icons.Rounded.LocalFireDepartment,
        Icons.Rounded.ThumbDown,
    ),
).toMap()

/** Icon for a reaction emoji, falling back to a heart for unknown ones. */
fun reactionIcon(emoji: String): ImageVector =
    REACTION_ICONS[emoji] ?: Icons.Rounded.Favorite
