/*
 * Defines the three Public sub-tabs in display order, wall, timeline and movies, and integer
 * constants that pick a tab by its list position.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Public
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.public_sub_movies
import evritro.shared.generated.resources.public_sub_timeline
import evritro.shared.generated.resources.public_sub_wall

/** Index des sous-onglets Public. */
const val PUBLIC_SUB_WALL = 0
/**
 * Index 1 selects the second entry, the one built from the History icon and public_sub_timeline.
 */
const val PUBLIC_SUB_PRIVATE = 1

/**
 * The order of this list fixes the meaning of PUBLIC_SUB_WALL, PUBLIC_SUB_PRIVATE and
 * PublicSub.MOVIES.
 */
val publicSubTabs = listOf(
    SegmentTab(Icons.Rounded.Public, Res.string.public_sub_wall),
    SegmentTab(Icons.Rounded.History, Res.string.public_sub_timeline),
    SegmentTab(Icons.Rounded.Movie, Res.string.public_sub_movies),
)
