/*
 * Builds the ordered tab strip for the favorites screen by pairing each FavoritesSub value with a
 * SegmentTab that holds an icon and a string resource. The tabs appear in the same order as this
 * list. FavoritesSub.Groups has no entry, so this list offers no tab for it, even though
 * FavoritesTabContent can still render it.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Wifi
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.new_badge
import evritro.shared.generated.resources.public_sub_followers
import evritro.shared.generated.resources.tab_blocked
import evritro.shared.generated.resources.tab_favorites
import evritro.shared.generated.resources.tab_online
import evritro.shared.generated.resources.tab_spam

/**
 * Each pair's first element is the enum value that FavoritesTabContent dispatches on, and its
 * second element is what the tab shows. Reordering entries reorders the tabs.
 */
val favoritesSubTabs = listOf(
    FavoritesSub.New to SegmentTab(Icons.Rounded.LocalFireDepartment, Res.string.new_badge),
    FavoritesSub.Online to SegmentTab(Icons.Rounded.Wifi, Res.string.tab_online),
    FavoritesSub.Favorites to SegmentTab(Icons.Rounded.Star, Res.string.tab_favorites),
    FavoritesSub.Followers to SegmentTab(Icons.Rounded.Group, Res.string.public_sub_followers),
    FavoritesSub.Blocked to SegmentTab(Icons.Rounded.Block, Res.string.tab_blocked),
    FavoritesSub.Spam to SegmentTab(Icons.Rounded.Campaign, Res.string.tab_spam),
)
