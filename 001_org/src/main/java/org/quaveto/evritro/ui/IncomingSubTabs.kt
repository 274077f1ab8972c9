/*
 * Pairs each IncomingSub value with the icon and string resource for its segment tab, which gives
 * the incoming section its tab entries.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material.icons.rounded.Visibility
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.tab_interests
import evritro.shared.generated.resources.tab_likes
import evritro.shared.generated.resources.tab_messages
import evritro.shared.generated.resources.tab_visitors

/**
 * List order sets tab order (Visitors, Interests, Likes, Messages), the same as the enum's
 * declaration order. The chat icon is auto-mirrored, so it flips in right-to-left layouts.
 */
val incomingSubTabs = listOf(
    IncomingSub.Visitors to SegmentTab(Icons.Rounded.Visibility, Res.string.tab_visitors),
    IncomingSub.Interests to SegmentTab(Icons.Rounded.Favorite, Res.string.tab_interests),
    IncomingSub.Likes to SegmentTab(Icons.Rounded.ThumbUp, Res.string.tab_likes),
    IncomingSub.Messages to SegmentTab(Icons.AutoMirrored.Rounded.Chat, Res.string.tab_messages),
)
