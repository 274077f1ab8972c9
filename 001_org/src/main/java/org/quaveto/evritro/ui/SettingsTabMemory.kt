package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.MutableStateFlow

/** Pamatuje si naposledy vybraný tab Nastavení. */
internal object SettingsTabMemory {
    /**
     * Starts at Me in every process; the value lives only here.
     */
    val tab: MutableStateFlow<SettingsTab> = MutableStateFlow(SettingsTab.Me)
}
