/*
 * Defines the Settings section tabs as an enum whose entries each pair a rounded Material icon
 * with a Compose Multiplatform string resource for the label. SettingsBottomBar builds one
 * SegmentTab per shown entry from these two properties, and SettingsTabMemory keeps one entry as
 * the last selected tab.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.ReportProblem
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.ViewCarousel
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.StringResource
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.settings_tab_about
import evritro.shared.generated.resources.settings_tab_app
import evritro.shared.generated.resources.settings_tab_debug
import evritro.shared.generated.resources.settings_tab_help
import evritro.shared.generated.resources.settings_tab_me
import evritro.shared.generated.resources.settings_tab_partners
import evritro.shared.generated.resources.settings_tab_restaurant
import evritro.shared.generated.resources.settings_tab_subs
import evritro.shared.generated.resources.settings_tab_tabs
import evritro.shared.generated.resources.settings_tab_taxi
import evritro.shared.generated.resources.settings_tab_worker
import evritro.shared.generated.resources.tab_incidents

/** Taby sekce Nastavení ve spodním baru. */
enum class SettingsTab(val icon: ImageVector, val label: StringResource) {
    /**
     * Me is the starting value of SettingsTabMemory.tab and the tab selected in the bottom bar
     * preview.
     */
    Me(Icons.Rounded.Person, Res.string.settings_tab_me),
    App(Icons.Rounded.Settings, Res.string.settings_tab_app),
    /**
     * The label reuses the tab_incidents key instead of a settings_tab_ key, so editing that
     * string changes this label too.
     */
    Incidents(Icons.Rounded.ReportProblem, Res.string.tab_incidents),
    Tabs(Icons.Rounded.ViewCarousel, Res.string.settings_tab_tabs),
    Subs(Icons.Rounded.WorkspacePremium, Res.string.settings_tab_subs),
    TaxiDriver(Icons.Rounded.LocalTaxi, Res.string.settings_tab_taxi),
    /**
     * Restaurant is shown with the Home icon.
     */
    Restaurant(Icons.Rounded.Home, Res.string.settings_tab_restaurant),
    Worker(Icons.Rounded.Badge, Res.string.settings_tab_worker),
    Partners(Icons.Rounded.Handshake, Res.string.settings_tab_partners),
    /**
     * This is the only entry with an auto-mirrored icon, so its glyph flips in right-to-left
     * layouts while the others keep their direction.
     */
    Help(Icons.AutoMirrored.Rounded.HelpOutline, Res.string.settings_tab_help),
    About(Icons.Rounded.Info, Res.string.settings_tab_about),
    /**
     * Debug is the last declared entry, so it has the highest ordinal.
     */
    Debug(Icons.Rounded.BugReport, Res.string.settings_tab_debug),
}
