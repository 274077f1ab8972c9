/*
 * Defines the fixed set of tab-bar destinations. Each entry pairs an icon with a label string
 * resource and can name a paid add-on. The tab-ordering helpers compare each entry's name against
 * saved order and hidden-tab strings, and fall back to a default order list. Only VideoChats sets
 * a paid feature; every other entry leaves it null.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.BatteryChargingFull
import androidx.compose.material.icons.rounded.BeachAccess
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.FindInPage
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.ReportProblem
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.TravelExplore
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material.icons.rounded.Work
import androidx.compose.ui.graphics.vector.ImageVector

import org.jetbrains.compose.resources.StringResource
import org.quaveto.evritro.core.PaidFeature

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.public_sub_webcams
import evritro.shared.generated.resources.tab_albums
import evritro.shared.generated.resources.tab_computing
import evritro.shared.generated.resources.tab_contacts
import evritro.shared.generated.resources.tab_doctor
import evritro.shared.generated.resources.tab_emergency
import evritro.shared.generated.resources.tab_food
import evritro.shared.generated.resources.tab_guides
import evritro.shared.generated.resources.tab_holiday
import evritro.shared.generated.resources.tab_incidents
import evritro.shared.generated.resources.tab_incoming
import evritro.shared.generated.resources.tab_lawyer
import evritro.shared.generated.resources.tab_lost_found
import evritro.shared.generated.resources.tab_nearby
import evritro.shared.generated.resources.tab_orders
import evritro.shared.generated.resources.tab_pois
import evritro.shared.generated.resources.tab_public
import evritro.shared.generated.resources.tab_public_chat
import evritro.shared.generated.resources.tab_spotreba
import evritro.shared.generated.resources.tab_taxi
import evritro.shared.generated.resources.tab_venues
import evritro.shared.generated.resources.tab_work

/**
 * Saved tab order and hidden-tab settings refer to entries by name, so renaming an entry breaks
 * matching with stored strings. In the ordering helpers, a saved name that matches no entry is
 * dropped by mapNotNull, and that tab moves back to its default position. An entry added here but
 * left out of DEFAULT_TAB_ORDER still appears, placed after the default-ordered tabs in
 * declaration order.
 */
enum class Tab(
    val icon: ImageVector,
    val label: StringResource,
    /** Paid add-on required for the tab; null means the tab is always available. */
    val paidFeature: PaidFeature? = null
) {
    /**
     * visibleTabs always keeps this tab, even when its name is in the hidden set, so the bar is
     * never empty.
     */
    Nearby(Icons.Rounded.GridView, Res.string.tab_nearby),
    Favorites(Icons.Rounded.People, Res.string.tab_contacts),
    Albums(Icons.Rounded.PhotoLibrary, Res.string.tab_albums),
    Incoming(Icons.AutoMirrored.Rounded.Chat, Res.string.tab_incoming),
    Public(Icons.Rounded.Public, Res.string.tab_public),
    /**
     * This is the only entry whose third argument is set. Its label comes from public_sub_webcams
     * rather than a tab_ string. It is also in DEFAULT_HIDDEN_TABS, so it starts hidden.
     */
    VideoChats(
        Icons.Rounded.Videocam,
        Res.string.public_sub_webcams,
        PaidFeature.Calls
    ),
    /**
     * PublicChat and each entry from Pois through Holiday, plus LostFound, Guides, Work, Food,
     * Taxi and Venues, are in DEFAULT_HIDDEN_TABS. Computing is not in that set.
     */
    PublicChat(
        Icons.Rounded.Forum,
        Res.string.tab_public_chat
    ),
    Pois(
        Icons.Rounded.Place,
        Res.string.tab_pois
    ),
    Orders(
        Icons.AutoMirrored.Rounded.ReceiptLong,
        Res.string.tab_orders
    ),
    Doctor(
        Icons.Rounded.MedicalServices,
        Res.string.tab_doctor
    ),
    Lawyer(
        Icons.Rounded.Gavel,
        Res.string.tab_lawyer
    ),
    Emergency(
        Icons.Rounded.VolunteerActivism,
        Res.string.tab_emergency
    ),
    Holiday(
        Icons.Rounded.BeachAccess,
        Res.string.tab_holiday
    ),
    Computing(
        Icons.Rounded.Computer,
        Res.string.tab_computing
    ),
    LostFound(
        Icons.Rounded.FindInPage,
        Res.string.tab_lost_found
    ),
    Guides(
        Icons.Rounded.TravelExplore,
        Res.string.tab_guides
    ),
    Work(
        Icons.Rounded.Work,
        Res.string.tab_work
    ),
    Food(
        Icons.Rounded.Restaurant,
        Res.string.tab_food
    ),
    Taxi(
        Icons.Rounded.LocalTaxi,
        Res.string.tab_taxi
    ),
    Venues(
        Icons.Rounded.Storefront,
        Res.string.tab_venues
    ),
    /**
     * Spotreba and Incidents are not in DEFAULT_HIDDEN_TABS, so they show by default unless the
     * user hides them.
     */
    Spotreba(
        Icons.Rounded.BatteryChargingFull,
        Res.string.tab_spotreba
    ),
    /**
     * Incidents is last both in declaration order and in DEFAULT_TAB_ORDER. With an empty saved
     * order and nothing hidden, it ends the bar as the 22nd tab.
     */
    Incidents(
        Icons.Rounded.ReportProblem,
        Res.string.tab_incidents
    )
}
