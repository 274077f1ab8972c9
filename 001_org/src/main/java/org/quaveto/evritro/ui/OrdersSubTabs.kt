/*
 * Defines the four segment tabs of the orders view in a fixed order: new, done, cancelled and
 * claimed. Each tab pairs a rounded Material icon with a string resource.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ReportProblem
import androidx.compose.material.icons.rounded.ShoppingCart

import org.quaveto.evritro.ui.components.SegmentTab

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.order_claimed
import evritro.shared.generated.resources.orders_sub_cancelled
import evritro.shared.generated.resources.orders_sub_done
import evritro.shared.generated.resources.orders_sub_new

/**
 * The cancelled and claimed tabs reuse the same string resources that OrdersItemContent shows as
 * row badges.
 */
val ordersSubTabs: List<SegmentTab> =
    listOf(
        SegmentTab(Icons.Rounded.ShoppingCart, Res.string.orders_sub_new),
        SegmentTab(Icons.Rounded.CheckCircle, Res.string.orders_sub_done),
        SegmentTab(Icons.Rounded.Close, Res.string.orders_sub_cancelled),
        SegmentTab(Icons.Rounded.ReportProblem, Res.string.order_claimed),
    )
