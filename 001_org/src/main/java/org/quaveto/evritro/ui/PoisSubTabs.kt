/*
 * Lists the two segment tabs in display order: a Place icon labelled by tab_pois, then a Verified
 * icon labelled by poi_grants.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Verified
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.poi_grants
import evritro.shared.generated.resources.tab_pois

/**
 * A tab's position in this list is its index.
 */
val poisSubTabs = listOf(
    SegmentTab(Icons.Rounded.Place, Res.string.tab_pois),
    SegmentTab(Icons.Rounded.Verified, Res.string.poi_grants),
)
