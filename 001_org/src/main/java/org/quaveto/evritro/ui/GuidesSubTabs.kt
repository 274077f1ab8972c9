/*
 * Two lists for the guide section: one of tabs, each an icon with a label resource, and one of
 * guide categories. Both hold seven entries in the same order, from hotels to privates. Nothing
 * links a tab to its category except its position, so any change to one list has to be mirrored in
 * the other.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Hotel
import androidx.compose.material.icons.rounded.LocalBar
import androidx.compose.material.icons.rounded.Nightlife
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Spa
import androidx.compose.material.icons.rounded.TheaterComedy

import org.quaveto.evritro.core.GuideCategory
import org.quaveto.evritro.ui.components.SegmentTab

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.guide_art
import evritro.shared.generated.resources.guide_clubs
import evritro.shared.generated.resources.guide_hotels
import evritro.shared.generated.resources.guide_party
import evritro.shared.generated.resources.guide_privates
import evritro.shared.generated.resources.guide_restaurants
import evritro.shared.generated.resources.guide_wellness

val guidesSubTabs = listOf(
    SegmentTab(Icons.Rounded.Hotel, Res.string.guide_hotels),
    SegmentTab(Icons.Rounded.Restaurant, Res.string.guide_restaurants),
    SegmentTab(Icons.Rounded.Nightlife, Res.string.guide_clubs),
    SegmentTab(Icons.Rounded.LocalBar, Res.string.guide_party),
    SegmentTab(Icons.Rounded.Spa, Res.string.guide_wellness),
    SegmentTab(Icons.Rounded.Palette, Res.string.guide_art),
    SegmentTab(Icons.Rounded.TheaterComedy, Res.string.guide_privates),
)

/**
 * Same order as guidesSubTabs, so index 2 is CLUBS here and the guide_clubs tab there.
 */
val guidesSubCategories = listOf(
    GuideCategory.HOTELS,
    GuideCategory.RESTAURANTS,
    GuideCategory.CLUBS,
    GuideCategory.PARTY,
    GuideCategory.WELLNESS,
    GuideCategory.ART,
    GuideCategory.PRIVATES,
)
