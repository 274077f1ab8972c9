package org.quaveto.evritro.ui

/** The Settings tabs the bottom bar shows, in [SettingsTab] order; the taxi tab only unless [taxiHidden]. */
fun settingsTabsShown(taxiHidden: Boolean): List<SettingsTab> =
    SettingsTab.entries.filter { !(taxiHidden && it == SettingsTab.TaxiDriver) }
