/*
 * Renders the Settings bottom bar as ScrollingTabs over the list that settingsTabsShown returns
 * for taxiHidden, translating between SettingsTab values and positions in that list.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.components.ScrollingTabs
import org.quaveto.evritro.ui.components.SegmentTab
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/** Spodní tab bar Nastavení; zobrazuje jen taby ze settingsTabsShown. */
@Composable
fun SettingsBottomBar(
    selected: SettingsTab,
    onSelect: (SettingsTab) -> Unit,
    taxiHidden: Boolean = false,
) {
    val shownTabs = settingsTabsShown(taxiHidden)
    // A selected tab missing from shownTabs gives indexOf -1, which is raised to 0, so the first
    // shown tab is highlighted without calling onSelect.
    val index = shownTabs.indexOf(selected).coerceAtLeast(0)
    val tabs = shownTabs.map { tab ->
        SegmentTab(tab.icon, tab.label)
    }
    // Positions from ScrollingTabs index back into shownTabs, so tabs must keep the order of
    // shownTabs.
    ScrollingTabs(
        tabs = tabs,
        selected = index,
        modifier = Modifier
            .background(PsColors.BarBg)
            .padding(horizontal = 4.dp, vertical = 6.dp),
        onSelect = { i -> onSelect(shownTabs[i]) },
    )
}

@Preview
@Composable
private fun SettingsBottomBarPreview() {
    PsPreview {
        SettingsBottomBar(selected = SettingsTab.Me, onSelect = {})
    }
}
