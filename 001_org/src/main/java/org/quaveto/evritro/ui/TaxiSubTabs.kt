package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.HourglassEmpty
import androidx.compose.material.icons.rounded.LocalTaxi
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_sub_cancelled
import evritro.shared.generated.resources.taxi_sub_expired
import evritro.shared.generated.resources.taxi_sub_order
import evritro.shared.generated.resources.taxi_sub_success

/** The Taxi screen's sub-tabs (order / success / cancelled / expired), as icon + label. */
val taxiSubTabs: List<SegmentTab> = listOf(
    SegmentTab(Icons.Rounded.LocalTaxi, Res.string.taxi_sub_order),
    SegmentTab(Icons.Rounded.CheckCircle, Res.string.taxi_sub_success),
    SegmentTab(Icons.Rounded.Cancel, Res.string.taxi_sub_cancelled),
    SegmentTab(Icons.Rounded.HourglassEmpty, Res.string.taxi_sub_expired),
)
